/*
 * Shows one post in two places on a 360×640 dp configuration: the square tab of MainActivity and a
 * FeelingDetailsActivity. It asserts that the like icon, like count and collect button of that
 * post's row have a positive width and lie between x = 0 and the screen width. postRow polls a
 * list until a laid-out child that contains a like count appears, which skips header rows.
 * assertOnScreen measures that row's three views against the display width.
 */
package com.prilevio.square;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.prilevio.Fixtures;
import com.prilevio.Host;
import com.prilevio.R;
import com.prilevio.activity.MainActivity;
import com.prilevio.activity.square.FeelingDetailsActivity;
import com.prilevio.fragment.FeelingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/**
 * On a 360 dp wide phone the action bar of a square feed row and of a post's details (like count, collect button)
 * lies whole within the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LikeBarWidthTest {

    /** The first post row the activity's window has laid out in the list. */
    private static View postRow(RecyclerView rv) {
        // A one-element array lets the polling lambda hand back the row, since a lambda can only
        // capture effectively final locals.
        View[] found = new View[1];
        Host.waitUntil(() -> {
            // While the adapter is null the loop ends at once; children without tvLike, such as
            // headers, are passed over.
            for (int i = 0; rv.getAdapter() != null && i < rv.getChildCount(); i++) {
                if ((found[0] = rv.getChildAt(i)).findViewById(R.id.tvLike) != null) {
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void assertOnScreen(View row) {
        for (int id : new int[]{R.id.imgLike, R.id.tvLike, R.id.imgCollect}) {
            View view = row.findViewById(id);
            int[] at = new int[2];
            // getLocationOnScreen gives absolute x, so a view shifted off the right edge by its
            // parents is caught even if it fits within them.
            view.getLocationOnScreen(at);
            int screen = view.getResources().getDisplayMetrics().widthPixels;
            // The message names the view and gives its x, width and the screen width; width > 0
            // also fails a view squeezed to nothing.
            assertTrue(view.getResources().getResourceEntryName(id) + " at " + at[0] + "+" + view.getWidth()
                    + " on a screen " + screen + " wide", view.getWidth() > 0 && at[0] >= 0 && at[0] + view.getWidth() <= screen);
        }
    }

    @Test
    public void theLikeCountOfARowAndOfTheDetailsFitsA360dpScreen() throws Exception {
        JSONObject author = Square.person();
        String id = Square.post(author, "content", "量一量 " + author.getString("userId"));
        Square.api(author, "/api/like", "id", id, "isdel", 1);
        JSONObject me = Fixtures.signedInWithPet();
        Fixtures.onChatServer(me.getString("userId"));

        MainActivity main = (MainActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ((ViewGroup) main.findViewById(R.id.layoutTab)).getChildAt(2).performClick();
        // The third child of the tab bar is the square tab, whose FeelingFragment holds the feed.
        assertOnScreen(postRow(Square.fragment(main, FeelingFragment.class).getView().findViewById(R.id.rvFeeling)));

        // The details screen is opened straight from the post id, independently of the feed.
        FeelingDetailsActivity details = (FeelingDetailsActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(),
                FeelingDetailsActivity.class).putExtra("feelingId", id));
        assertOnScreen(postRow(details.findViewById(R.id.rvFeelingDetails)));
    }
}
