/*
 * Runs the adoption flow for a signed-in user who has no pet yet. The setup stores a fresh login
 * with an empty pet name, turns the music on, and registers the two sounds with the shadow media
 * player. The steps run through the intro and its music, then birthday, sex, four test questions,
 * hobby tags, the matched pet and finally the name. Each next screen is started from the Intent
 * the previous one launched, and the expected values are fetched from the same server APIs. Other
 * tests cover sound release, quitting by back, and retrying after each of three requests fails.
 */
package com.prilevio.login;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prilevio.Fixtures;
import com.prilevio.Host;
import com.prilevio.R;
import com.prilevio.activity.MainActivity;
import com.prilevio.activity.login.LoginActivity;
import com.prilevio.activity.pet_test.PetAdoptActivity;
import com.prilevio.activity.pet_test.PetHintActivity;
import com.prilevio.activity.pet_test.PetNameActivity;
import com.prilevio.activity.pet_test.PetTestActivity;
import com.prilevio.activity.pet_test.PetUserBirthdayActivity;
import com.prilevio.activity.pet_test.PetUserHobbyActivity;
import com.prilevio.activity.pet_test.PetUserSexActivity;
import com.prilevio.utils.BGMUtils;
import com.prilevio.utils.Constant;
import com.prilevio.utils.RequestUrls;
import com.prilevio.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 5-6 of the login area: the adoption flow a signed-in user without a pet goes through, from the intro with its
 * music to the named pet, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class AdoptionTest {
    /**
     * Phone and token are made fresh for each test by the setup method.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private String phone;
    private String token;

    @Before
    public void signedInWithoutPet() throws Exception {
        phone = Fixtures.newPhone();
        // An empty pet name in the stored login is what marks this user as still needing a pet.
        JSONObject data = Fixtures.login(phone).fluentPut("petName", "");
        Fixtures.store(data, phone);
        token = data.getString("token");
        com.blankj.utilcode.util.SPUtils.getInstance().put("STOP_BGM", false);  // music on, as installed
        // The shadow player can only prepare sources it has media info for; each sound is
        // registered as 60,000 ms long.
        for (int sound : new int[]{R.raw.adopt_pet_bgm, R.raw.pet_success}) {  // the device can play these
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + sound),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    @Test
    public void introPlaysTheAdoptionMusicAndBackLogsOutOnlyWhenConfirmed() throws Exception {
        Activity hint = Host.start(new Intent(app, PetHintActivity.class));
        MediaPlayer music = BGMUtils.getBgmPlayer();
        // The intro plays the adoption music looped.
        assertEquals(R.raw.adopt_pet_bgm, shadowOf(music).getSourceResId());
        assertTrue(music.isPlaying());
        assertTrue(music.isLooping());

        // Declining the quit dialog must leave the screen running; only the positive answer logs
        // out.
        MaterialDialog ask = back(hint);
        ask.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(hint.isFinishing());
        back(hint).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming clears the stored token and sends the user to the login screen.
        Host.waitUntil(() -> "登录信息失效！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(hint.isFinishing());
        assertEquals("", new SPUtils(app, Constant.SP_FILE_NAME).getSharedPreference(Constant.LOGIN_TOKEN, ""));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSoundThatEndedOrIsPausedIsReleasedWhenAnotherPlays() throws Exception {
        // A non-looping ring lasts 60,000 ms, so idling that long plays it to its end.
        BGMUtils.playRawRing(app, R.raw.pet_success, false);
        MediaPlayer ended = BGMUtils.getBgmPlayer();
        Host.idleFor(60000);  // played to its end
        BGMUtils.playRawMessage(app, R.raw.adopt_pet_bgm, true);
        MediaPlayer paused = BGMUtils.getBgmPlayer();
        // Both the finished player and the paused one must be released, reaching END, once another
        // sound starts.
        BGMUtils.pause();  // as when the app goes to the background
        BGMUtils.playRawRing(app, R.raw.pet_success, false);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ended).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());
    }

    @Test
    public void birthdaySexTestAndHobbiesLeadToAMatchedPetThatIsNamedAndAdopted() throws Exception {
        Activity login = Host.start(new Intent(app, LoginActivity.class));  // login opens the intro and stays under it
        Activity hint = Host.start(new Intent(login, PetHintActivity.class));
        hint.findViewById(R.id.tvStartTest).performClick();

        // birthday: the picker opens by itself; its default is 18 years ago today
        Activity birthday = next(hint, PetUserBirthdayActivity.class);
        // The birthday picker dialog opens without a click.
        Host.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.done).performClick();
        Calendar now = Calendar.getInstance();
        // The default is today minus 18 years. Calendar months start at 0, which is why one is
        // added when formatting; month index 2, for example, prints as "03".
        Calendar born = new GregorianCalendar(now.get(Calendar.YEAR) - 18, now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        String date = String.format("%d年%02d月%02d日", born.get(Calendar.YEAR), born.get(Calendar.MONTH) + 1, born.get(Calendar.DATE));
        assertEquals(date, ((TextView) birthday.findViewById(R.id.tvBirthday)).getText().toString());
        assertEquals(View.VISIBLE, birthday.findViewById(R.id.tvConfirm).getVisibility());
        // Back is answered "no" here, so confirming afterwards still moves on.
        back(birthday).getActionButton(DialogAction.NEGATIVE).performClick();
        birthday.findViewById(R.id.tvConfirm).performClick();

        // sex
        Activity sex = next(birthday, PetUserSexActivity.class);
        // Picking male is checked against the server's sex value 0 at the end.
        sex.findViewById(R.id.layoutMale).performClick();

        // the four test pages, each as the server has it; the first answer each time
        Activity page = next(sex, PetTestActivity.class);
        String answer = "";
        // Each of the four pages is compared with question number order (2 to 5) fetched with type
        // 1. The first answer's value is collected for orders 2, 3 and 4 only, and those three
        // values form the key the pet is matched by.
        for (int order = 2; order <= 5; order++) {
            JSONObject question = Fixtures.post(Constant.BASE_URL + "/api/queryPetTest", token,
                    new JSONObject().fluentPut("type", 1).fluentPut("order", order)).getJSONArray("data").getJSONObject(0);
            TextView content = page.findViewById(R.id.tvContent);
            Host.waitUntil(() -> content.getText().length() > 0);
            assertEquals(question.getString("content"), content.getText().toString());
            JSONArray answers = question.getJSONArray("answer");
            // The second answer's text must show in the second choice.
            assertEquals(answers.getJSONObject(1).getString("content"), ((TextView) page.findViewById(R.id.tvQ2)).getText().toString());
            answer += order < 5 ? answers.getJSONObject(0).getString("value") : "";
            page.findViewById(R.id.tvQ1).performClick();
            // After the fifth question, the flow moves on to the hobby tags instead of another
            // question.
            page = next(page, order < 5 ? PetTestActivity.class : PetUserHobbyActivity.class);
        }

        // hobbies: at least three of the server's tags
        Activity hobby = page;
        back(hobby).getActionButton(DialogAction.NEGATIVE).performClick();
        RecyclerView tags = hobby.findViewById(R.id.rvHobbyTag);
        Host.waitUntil(() -> tags.getAdapter() != null);
        // The server offers 12 tags.
        assertEquals(12, tags.getAdapter().getItemCount());
        // Without a measure and layout, no view holders exist, and tag() would find no holder for
        // a position.
        tags.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        tags.layout(0, 0, 1080, 1920);
        tag(tags, 0).performClick();
        tag(tags, 1).performClick();
        hobby.findViewById(R.id.tvConfirm).performClick();
        // Two tags are refused with a toast; a third is added below.
        assertEquals("请至少选择三个标签！", ShadowToast.getTextOfLatestToast());
        tag(tags, 3).performClick();
        // Tags are joined with commas in the order picked, which is the format the server stores
        // for hobby.
        String hobbies = tag(tags, 0).getText() + "," + tag(tags, 1).getText() + "," + tag(tags, 3).getText();
        hobby.findViewById(R.id.tvConfirm).performClick();

        // the pet the server matches to the answers, then a re-roll
        Activity adopt = next(hobby, PetAdoptActivity.class);
        TextView info = adopt.findViewById(R.id.tvPetInfo);
        // Idles before waiting, so the screen's delayed work can run before its pet text is read.
        Host.idleFor(2000);
        Host.waitUntil(() -> info.getText().length() > 0);
        // The same answer key is sent to the server to learn which pet it matches.
        JSONObject matched = Fixtures.post(Constant.BASE_URL + "/api/queryPetSpecies", token,
                new JSONObject().fluentPut("dictName", answer)).getJSONObject("data");
        assertEquals(answer, matched.getString("dictName"));
        // A petSex of 0 reads "雌性" and anything else "雄性".
        assertEquals("获得" + (matched.getIntValue("petSex") == 0 ? "雌性" : "雄性") + matched.getString("dictValue") + "一只",
                info.getText().toString());
        assertEquals("您的测试结果为" + answer, ((TextView) adopt.findViewById(R.id.tvPetSpecie)).getText().toString());
        // Clearing the text lets the wait below tell when the re-rolled pet has arrived.
        info.setText("");
        adopt.findViewById(R.id.tvChangePet).performClick();
        Host.waitUntil(() -> info.getText().length() > 0);
        assertTrue(info.getText().toString().matches("获得(雌|雄)性.+一只"));
        assertEquals(View.GONE, adopt.findViewById(R.id.tvPetSpecie).getVisibility());
        // Strips "获得" plus the two-character sex (4 characters) and the trailing "一只". For
        // example, "获得雌性柴犬一只" gives "柴犬".
        String species = info.getText().toString().substring(4, info.length() - 2);
        adopt.findViewById(R.id.btnConfirm).performClick();

        // the name: needed, not taken, then adopted
        Activity name = next(adopt, PetNameActivity.class);
        back(name).getActionButton(DialogAction.NEGATIVE).performClick();
        name.findViewById(R.id.btnConfirm).performClick();
        // An empty name is refused with a toast that names the species.
        assertEquals("请为你的" + species + "起个名字吧！", ShadowToast.getTextOfLatestToast());
        String taken = "宠" + Fixtures.newPhone().substring(4);
        // Another account takes this name first, so the server must reject it for this user.
        Fixtures.adopt(Fixtures.login(Fixtures.newPhone()).getString("token"), taken);
        ((EditText) name.findViewById(R.id.edName)).setText(taken);
        name.findViewById(R.id.btnConfirm).performClick();
        Host.waitUntil(() -> "已有相同名字的宠物，请更换一个吧！".equals(ShadowToast.getTextOfLatestToast()));
        // A name built from this test's own phone is not taken.
        String petName = "宠" + phone.substring(4);
        ((EditText) name.findViewById(R.id.edName)).setText(petName);
        name.findViewById(R.id.btnConfirm).performClick();
        assertEquals(MainActivity.class.getName(), opened(name).getComponent().getClassName());
        assertEquals("领宠成功！即将进入宠遇的世界", ShadowToast.getTextOfLatestToast());
        assertEquals(R.raw.pet_success, shadowOf(BGMUtils.getBgmPlayer()).getSourceResId());
        // After adopting, the screens that led here, including the login screen underneath, must
        // be finishing.
        for (Activity flow : new Activity[]{login, hint, adopt, name}) {
            assertTrue(flow.isFinishing());
        }

        // The name is saved both locally and on the server, together with the birthday, sex and
        // hobbies given earlier.
        assertEquals(petName, new SPUtils(app, Constant.SP_FILE_NAME).getMyUserInfo().getPetName());
        JSONObject me = Fixtures.post(Constant.BASE_URL + "/api/queryMyInf", token, new JSONObject()).getJSONObject("data");
        assertEquals(petName, me.getString("petName"));
        assertEquals(date, me.getString("birthday"));
        assertEquals(0, me.getIntValue("sex"));
        assertEquals(hobbies, me.getString("hobby"));
    }

    @Test
    public void aQuestionTagsOrPickThatFailsToLoadIsAskedForAgain() throws Exception {
        // The question request fails first, and the retry then reaches the server again.
        Activity test = offline(PetTestActivity.class, "QUERY_PET_TEST");
        retry();
        TextView question = test.findViewById(R.id.tvContent);
        Host.waitUntil(() -> question.length() > 0);

        Activity hobby = offline(PetUserHobbyActivity.class, "QUERY_MY_TAG");
        retry();
        RecyclerView tags = hobby.findViewById(R.id.rvHobbyTag);
        Host.waitUntil(() -> tags.getAdapter() != null);
        tags.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        // The existing comment gives the layout: at most two rows of four tags show at a 40 px
        // height, and scrolling reuses their views.
        tags.layout(0, 0, 1080, 40);  // at most two rows of four show; scrolling reuses their views
        for (int position = 0; position < 4; position++) {
            tag(tags, position).performClick();  // the whole first row
        }
        // Twenty steps of 6 px go down 120 px, and twenty more come back. At every step, only
        // positions 0 to 3 may show the chosen white text, so a reused view must not keep the
        // chosen colour.
        for (int step = 0; step < 40; step++) {  // down to the last row in small steps, and back up
            tags.scrollBy(0, step < 20 ? 6 : -6);
            for (int i = 0; i < tags.getChildCount(); i++) {
                TextView row = tags.getChildAt(i).findViewById(R.id.tvHobby);
                boolean chosen = tags.getChildAdapterPosition(tags.getChildAt(i)) < 4;
                assertEquals(app.getResources().getColor(chosen ? R.color.white : R.color.green), row.getCurrentTextColor());
            }
        }

        Activity adopt = offline(PetAdoptActivity.class, "QUERY_PET_SPECIES");
        // The failed pick shows only the network tip, with no loading dialog left open.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());  // the tip, no loading
        // A new login on the same phone makes this test's token stale, so the retried pick is
        // refused.
        Fixtures.login(phone);  // signed in on another phone meanwhile: the server refuses this one's pick
        retry();
        Host.waitUntil(() -> "登录信息失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        adopt.findViewById(R.id.btnConfirm).performClick();  // no pet to adopt yet
        // No pet was picked, so confirming starts nothing.
        assertNull(shadowOf(adopt).getNextStartedActivity());
        back(adopt).getActionButton(DialogAction.POSITIVE).performClick();  // the quit tip quits, whatever tip came before
        assertTrue(adopt.isFinishing());
    }

    // ---- helpers

    /** Presses back; the screen asks whether to quit the adoption. */
    private static MaterialDialog back(Activity screen) {
        // Only the key-down event is sent; that is enough to bring up the quit dialog.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(screen.getString(R.string.quit_tip), ask.getContentView().getText().toString());
        return ask;
    }

    /** Opens screen while its request (a RequestUrls field) can't reach the server; it shows the network error tip. */
    private Activity offline(Class<? extends Activity> screen, String request) throws Exception {
        // The request's URL is a public static field, so it can be read and replaced for the time
        // it takes to open the screen.
        java.lang.reflect.Field field = RequestUrls.class.getField(request);
        Object url = field.get(null);
        // Nothing listens on port 1 of the local host, so the request fails at once.
        field.set(null, "http://127.0.0.1:1/");
        try {
            // The pet screen matches by this answer extra; screens that don't read it are
            // unaffected.
            Activity opened = Host.start(new Intent(app, screen).putExtra("answer", "动暖萌"));
            Host.idleFor(2000);
            Host.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                    && app.getString(R.string.net_error).equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));
            return opened;
        } finally {
            // The URL is put back before returning, so the retry that follows reaches the real
            // server.
            field.set(null, url);
        }
    }

    private static void retry() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static TextView tag(RecyclerView tags, int position) {
        // This returns null unless the position has a laid-out holder, so the list must be
        // measured and laid out first.
        return tags.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvHobby);
    }

    private static Intent opened(Activity from) {
        // The one-element array lets the lambda store the Intent. getNextStartedActivity consumes
        // each started Intent, so it is read only once.
        Intent[] started = new Intent[1];
        Host.waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Starts the screen from opened next, which must be of the given class. */
    private static Activity next(Activity from, Class<? extends Activity> expected) throws ClassNotFoundException {
        // Fails if the launched screen is not the expected one; otherwise the new screen is
        // started.
        Intent intent = opened(from);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Host.start(intent);
    }
}
