/*
 * Runs SearchFeelingActivity's fixed search against the backend and checks which posts it lists,
 * then likes one, deletes one, and pages to the end of the results. Every post text carries a mark
 * built from the poster's user id, so rows from other runs never match. The row found first stays
 * in use through the like and the delete.
 */
package com.prilevio.square;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.prilevio.Fixtures;
import com.prilevio.Host;
import com.prilevio.R;
import com.prilevio.activity.square.SearchFeelingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** SearchFeelingActivity: posts matching its search word ("w", fixed in the code), and a like there. */
@RunWith(RobolectricTestRunner.class)
public class SearchFeelingTest {

    @Test
    public void searchShowsMatchingPostsThatCanBeLiked() throws Exception {
        JSONObject other = Square.person();
        String mark = "m" + other.getString("userId");
        // A second matching post that must survive the cancelled delete prompt below.
        String kept = Square.post(other, "content", "wow 留着 " + mark);
        String id = Square.post(other, "content", "wow " + mark);
        // Has no "wow", so the search must not list it.
        Square.post(other, "content", "不相干 x" + mark);
        JSONObject me = Fixtures.signedInWithPet();

        SearchFeelingActivity search = (SearchFeelingActivity) Host.start(
                new Intent(RuntimeEnvironment.getApplication(), SearchFeelingActivity.class));
        RecyclerView rv = search.findViewById(R.id.rvSearchFeeling);
        // Matches only the post id: the kept post's text has "留着" between "wow" and the mark.
        int row = Square.waitForRow(rv, "wow " + mark);
        assertEquals(-1, Square.indexOf(rv, "x" + mark));

        ImageView like = Square.row(rv, row).findViewById(R.id.imgLike);
        Square.row(rv, row).findViewById(R.id.layoutLike).performClick();
        // The icon switching to ic_liked shows the app took the like, and the backend's likeCount
        // of 1 shows it reached the server.
        Host.waitUntil(() -> shadowOf(like.getDrawable()).getCreatedFromResId() == R.mipmap.ic_liked);
        assertEquals(1, Square.feeling(me, id).getIntValue("likeCount"));

        // A delete prompt closed with back leaves nothing behind for the next row's prompt.
        int count = rv.getAdapter().getItemCount();
        // The back press cancels this prompt; Host.idleFor(0) lets it finish closing before the
        // next prompt opens.
        Square.row(rv, Square.indexOf(rv, "留着 " + mark)).findViewById(R.id.imgDel).performClick();
        ShadowDialog.getLatestDialog().onBackPressed();
        Host.idleFor(0);
        Square.row(rv, row).findViewById(R.id.imgDel).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // One row fewer, and the kept post still on the backend, shows only the confirmed post was
        // deleted.
        Host.waitUntil(() -> rv.getAdapter().getItemCount() == count - 1);
        assertEquals(-1, Square.indexOf(rv, "wow " + mark));
        assertNotNull(Square.feeling(me, kept));

        // Loading more up to an empty page ends the indicator each time; ten later posts push rows onto that page.
        BGARefreshLayout refresh = search.findViewById(R.id.refreshLayout);
        // Keeps loading more until a load adds no rows, so shown ends as the row count at the
        // empty page.
        int shown;
        do {
            shown = rv.getAdapter().getItemCount();
            refresh.beginLoadingMore();
            Host.waitUntil(() -> {
                // Idles 300 ms per check, giving the load time to answer before the indicator is
                // read.
                Host.idleFor(300);
                return !refresh.isLoadingMore();
            });
        } while (rv.getAdapter().getItemCount() > shown);
        for (int i = 0; i < 10; i++) {
            // Ten newer posts shift older matches down, so the page after shown now has rows.
            Square.post(other, "content", "wow 又一条 " + mark);
        }
        refresh.beginLoadingMore();
        // An effectively final copy of shown, needed by the lambda.
        int end = shown;
        Host.waitUntil(() -> rv.getAdapter().getItemCount() > end);
    }
}
