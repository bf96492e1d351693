// Stand-in for emojicon's EmojiconsFragment (io.github.rockerhieu.emojicon): the served 1.4.1 lacks the members this app
// calls (newInstance(boolean, boolean, int), OnEmojiconSendClickedListener). Same name and package, so it takes the jar
// class's place; it reuses the jar's other classes (grid fragments, emoji data, layout).
package io.github.rockerhieu.emojicon;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.github.rockerhieu.emojicon.emoji.Emojicon;

/**
 * Emoji panel: tabs for recent emojis and five emoji groups over a pager of emoji grids, a backspace
 * button and, when asked for, a send button. Taps on an emoji go to the host activity's
 * {@link EmojiconGridFragment.OnEmojiconClickedListener}; backspace and send go to the host's
 * {@link OnEmojiconBackspaceClickedListener} and {@link OnEmojiconSendClickedListener}.
 */
public class EmojiconsFragment extends Fragment implements ViewPager.OnPageChangeListener, EmojiconRecents {
    private static final String USE_SYSTEM_DEFAULT_KEY = "useSystemDefaults";
    private static final String SHOW_SEND_KEY = "showSend";
    private static final String KEYBOARD_HEIGHT_KEY = "keyboardHeight";
    private static final int[] TAB_IDS = {
            R.id.emojis_tab_0_recents, R.id.emojis_tab_1_people, R.id.emojis_tab_2_nature,
            R.id.emojis_tab_3_objects, R.id.emojis_tab_4_cars, R.id.emojis_tab_5_punctuation};
    private static final int[] PAGE_TYPES = {
            Emojicon.TYPE_PEOPLE, Emojicon.TYPE_NATURE, Emojicon.TYPE_OBJECTS,
            Emojicon.TYPE_PLACES, Emojicon.TYPE_SYMBOLS};

    private OnEmojiconBackspaceClickedListener mOnEmojiconBackspaceClickedListener;
    private OnEmojiconSendClickedListener mOnEmojiconSendClickedListener;
    private View[] mEmojiTabs;
    private ViewPager mViewPager;
    private EmojiconRecentsManager mRecentsManager;
    private EmojiconRecents mRecentsPage;

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    public interface OnEmojiconSendClickedListener {
        void onEmojiconSendClicked(View v);
    }

    /**
     * @param useSystemDefault draw emojis with the system font rather than the bundled images
     * @param showSend         show the send button
     * @param keyboardHeight   height of the panel in pixels
     */
    public static EmojiconsFragment newInstance(boolean useSystemDefault, boolean showSend, int keyboardHeight) {
        EmojiconsFragment fragment = new EmojiconsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(USE_SYSTEM_DEFAULT_KEY, useSystemDefault);
        bundle.putBoolean(SHOW_SEND_KEY, showSend);
        bundle.putInt(KEYBOARD_HEIGHT_KEY, keyboardHeight);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnEmojiconBackspaceClickedListener) {
            mOnEmojiconBackspaceClickedListener = (OnEmojiconBackspaceClickedListener) context;
        }
        if (context instanceof OnEmojiconSendClickedListener) {
            mOnEmojiconSendClickedListener = (OnEmojiconSendClickedListener) context;
        }
    }

    @Override
    public void onDetach() {
        mOnEmojiconBackspaceClickedListener = null;
        mOnEmojiconSendClickedListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        final boolean useSystemDefault = args.getBoolean(USE_SYSTEM_DEFAULT_KEY);
        View view = inflater.inflate(R.layout.emojicons, container, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = args.getInt(KEYBOARD_HEIGHT_KEY);
        view.setLayoutParams(params);

        mRecentsManager = EmojiconRecentsManager.getInstance(view.getContext());
        mViewPager = (ViewPager) view.findViewById(R.id.emojis_pager);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    EmojiconRecentsGridFragment recents = EmojiconRecentsGridFragment.newInstance(useSystemDefault);
                    mRecentsPage = recents;
                    return recents;
                }
                return EmojiconGridFragment.newInstance(PAGE_TYPES[position - 1], EmojiconsFragment.this, useSystemDefault);
            }

            @Override
            public int getCount() {
                return TAB_IDS.length;
            }
        });

        mEmojiTabs = new View[TAB_IDS.length];
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int position = i;
            mEmojiTabs[i] = view.findViewById(TAB_IDS[i]);
            mEmojiTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
        }

        view.findViewById(R.id.emojis_backspace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnEmojiconBackspaceClickedListener != null) {
                    mOnEmojiconBackspaceClickedListener.onEmojiconBackspaceClicked(v);
                }
            }
        });

        if (args.getBoolean(SHOW_SEND_KEY)) {
            TextView send = new TextView(inflater.getContext());
            send.setText("发送");
            send.setGravity(Gravity.CENTER);
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnEmojiconSendClickedListener != null) {
                        mOnEmojiconSendClickedListener.onEmojiconSendClicked(v);
                    }
                }
            });
            LinearLayout tabs = (LinearLayout) view.findViewById(R.id.emojis_tab);
            tabs.addView(send, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }

        // Opens on the page last looked at, or on the first emoji group when nothing was used yet.
        int page = mRecentsManager.getRecentPage();
        if (page == 0 && mRecentsManager.isEmpty()) {
            page = 1;
        }
        mViewPager.setCurrentItem(page, false);
        onPageSelected(page);
        return view;
    }

    /** Puts the emoji in place of the field's selection (or at the cursor). */
    public static void input(EditText editText, Emojicon emojicon) {
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        Editable text = editText.getText();
        if (start < 0) {
            text.append(emojicon.getEmoji());
        } else {
            text.replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji(), 0, emojicon.getEmoji().length());
        }
    }

    /** Deletes as the keyboard's delete key would (one character or emoji before the cursor). */
    public static void backspace(EditText editText) {
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }

    /** A tapped emoji goes into the recents page. */
    @Override
    public void addRecentEmoji(Context context, Emojicon emojicon) {
        if (mRecentsPage != null) {
            mRecentsPage.addRecentEmoji(context, emojicon);
        } else {
            EmojiconRecentsManager.getInstance(context).push(emojicon);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < mEmojiTabs.length; i++) {
            mEmojiTabs[i].setSelected(i == position);
        }
        mRecentsManager.setRecentPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
