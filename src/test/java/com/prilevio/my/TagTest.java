/*
 * Drives TagActivity, which is reached from the personal list. It has two lists: the full hobby
 * list (rvHobbyTag) and my chosen tags (rvChosenTag). Clicking a tag in the full list adds it to
 * the chosen list, and clicking a chosen tag removes it. A chosen-count label and toasts report
 * the limit of 12 and any duplicates. Saving sends the chosen names, comma-joined in the order
 * chosen, which queryMyInf returns as hobby. The second test makes the full-list request fail, so
 * the chosen list is the only data on screen.
 */
package com.prilevio.my;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilevio.Fixtures;
import com.prilevio.Host;
import com.prilevio.R;
import com.prilevio.activity.my.PersonalActivity;
import com.prilevio.activity.my.TagActivity;
import com.prilevio.utils.RequestUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.prilevio.my.MyUi.api;
import static com.prilevio.my.MyUi.click;
import static com.prilevio.my.MyUi.row;
import static org.junit.Assert.assertEquals;

/** Personal settings → my hobby tags (TagActivity): choose up to 12, drop one, save; none refused. */
@RunWith(RobolectricTestRunner.class)
public class TagTest {

    /**
     * Row 1 of the personal list opens the tag screen.
     */
    private static Activity open() throws Exception {
        Activity personal = Host.start(new Intent(RuntimeEnvironment.getApplication(), PersonalActivity.class));
        ListView rows = personal.findViewById(R.id.lvPersonal);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Activity tags = Host.next(personal);
        assertEquals(TagActivity.class, tags.getClass());
        RecyclerView all = tags.findViewById(R.id.rvHobbyTag);
        // A count of 16 means the full list has arrived from the server; reading rows earlier
        // would find an empty adapter.
        Host.waitUntil(() -> all.getAdapter() != null && all.getAdapter().getItemCount() == 16);
        return tags;
    }

    private static String name(RecyclerView rv, int pos) {
        // row comes from MyUi and returns the laid-out view at that adapter position.
        return ((TextView) row(rv, pos).findViewById(R.id.tvHobby)).getText().toString();
    }

    @Test
    public void chooseUpToTwelveDropOneAndSave() throws Exception {
        String token = Fixtures.signedInWithPet().getString("token");
        Activity tags = open();
        RecyclerView all = tags.findViewById(R.id.rvHobbyTag);
        RecyclerView mine = tags.findViewById(R.id.rvChosenTag);
        click(tags.findViewById(R.id.layoutConfirm));
        // With nothing chosen, saving is refused locally.
        assertEquals("请选择标签！", ShadowToast.getTextOfLatestToast());

        RecyclerView.ViewHolder first = all.getChildViewHolder(row(all, 0));
        // Choosing the first tag also adds it as row 0 of my tags.
        click(first.itemView.findViewById(R.id.tvHobby));           // marked chosen
        View drop = row(mine, 0).findViewById(R.id.layoutHobby);
        drop.performClick();
        // The second tap on the same view checks that a tag already being removed is not removed
        // twice and does not throw; the count must end at 0, not go lower.
        click(drop);                                                // tapped again while it leaves
        assertEquals(0, mine.getAdapter().getItemCount());
        // Rebinding the holder shows what the adapter now draws for that tag: the unchosen
        // black_333 colour.
        all.getAdapter().onBindViewHolder(first, 0);                // its row drawn again, now with no tag chosen
        assertEquals(tags.getResources().getColor(R.color.black_333),
                ((TextView) first.itemView.findViewById(R.id.tvHobby)).getCurrentTextColor());

        List<String> chosen = new ArrayList<>();
        // The names are recorded in the order they are chosen, because the saved hobby string
        // keeps that order.
        for (int i = 0; i < 12; i++) {
            click(row(all, i).findViewById(R.id.tvHobby));
            chosen.add(name(all, i));
        }
        assertEquals(12, mine.getAdapter().getItemCount());
        // The label shows chosen over total, here 12 of the 16 tags loaded.
        assertEquals("12/16", ((TextView) tags.findViewById(R.id.tvChosenNum)).getText().toString());
        click(row(all, 12).findViewById(R.id.tvHobby));             // a 13th is refused
        assertEquals("标签不可以超过12个哦！", ShadowToast.getTextOfLatestToast());
        // The refused 13th tag leaves the chosen list at 12.
        assertEquals(12, mine.getAdapter().getItemCount());
        click(row(all, 0).findViewById(R.id.tvHobby));              // one already chosen
        assertEquals("该标签已被选择", ShadowToast.getTextOfLatestToast());

        click(row(mine, 0).findViewById(R.id.layoutHobby));         // dropped from my tags
        // Row 0 of my tags is the first one chosen, so removing index 0 keeps the expected list in
        // step.
        chosen.remove(0);
        assertEquals(11, mine.getAdapter().getItemCount());
        click(tags.findViewById(R.id.layoutConfirm));
        Host.waitUntil(tags::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The server stores the 11 remaining names joined by commas, in the order they were
        // chosen.
        assertEquals(String.join(",", chosen), ((JSONObject) api("/api/queryMyInf", token, new JSONObject())).getString("hobby"));

        RecyclerView again = open().findViewById(R.id.rvChosenTag);
        Host.waitUntil(() -> again.getAdapter() != null && again.getAdapter().getItemCount() == 11);
        // After reopening, the chosen list comes back from the server in the saved order.
        assertEquals(chosen.get(0), name(again, 0));
    }

    @Test
    public void aTagDroppedBeforeAllTagsArrive() throws Exception {
        String token = Fixtures.signedInWithPet().getString("token");
        // Two tags are saved through the API first, so the screen has chosen tags to show without
        // a full list.
        api("/api/updateMyTags", token, new JSONObject().fluentPut("tags", Arrays.asList("猫", "狗")));
        String url = RequestUrls.QUERY_MY_TAG;
        // The finally block restores the shared static URL even if a wait fails.
        RequestUrls.QUERY_MY_TAG = url.replaceFirst(":\\d+/", ":1/");       // the list of all tags never comes
        try {
            Activity tags = Host.start(new Intent(RuntimeEnvironment.getApplication(), TagActivity.class));
            RecyclerView mine = tags.findViewById(R.id.rvChosenTag);
            Host.waitUntil(() -> mine.getAdapter() != null && mine.getAdapter().getItemCount() == 2);
            click(row(mine, 0).findViewById(R.id.layoutHobby));
            // With the full list absent, the label's denominator is 12, whereas it was 16 when the
            // full list was loaded.
            assertEquals("1/12", ((TextView) tags.findViewById(R.id.tvChosenNum)).getText().toString());
        } finally {
            RequestUrls.QUERY_MY_TAG = url;
        }
    }
}
