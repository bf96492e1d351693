package com.prilevio.square;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.prilevio.Fixtures;
import com.prilevio.Host;
import com.prilevio.R;
import com.prilevio.activity.square.SearchFeelingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** SearchFeelingActivity: posts matching its search word ("w", fixed in the code), and a like there. */
@RunWith(RobolectricTestRunner.class)
public class SearchFeelingTest {

    @Test
    public void searchShowsMatchingPostsThatCanBeLiked() throws Exception {
        JSONObject other = Square.person();
        String mark = "m" + other.getString("userId");
        String id = Square.post(other, "content", "wow " + mark);
        Square.post(other, "content", "不相干 x" + mark);
        JSONObject me = Fixtures.signedInWithPet();

        SearchFeelingActivity search = (SearchFeelingActivity) Host.start(
                new Intent(RuntimeEnvironment.getApplication(), SearchFeelingActivity.class));
        RecyclerView rv = search.findViewById(R.id.rvSearchFeeling);
        int row = Square.waitForRow(rv, "wow " + mark);
        assertEquals(-1, Square.indexOf(rv, "x" + mark));

        ImageView like = Square.row(rv, row).findViewById(R.id.imgLike);
        Square.row(rv, row).findViewById(R.id.layoutLike).performClick();
        Host.waitUntil(() -> shadowOf(like.getDrawable()).getCreatedFromResId() == R.mipmap.ic_liked);
        assertEquals(1, Square.feeling(me, id).getIntValue("likeCount"));
    }
}
