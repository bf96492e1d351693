/*
 * Shows a stack of swipeable cards, one for each pet-mailbox entry, and plays an opening sound as
 * soon as it is built. The adapter's callbacks open the friend's pet page, a chat or the owner's
 * page. Each time a card is shown, the slide listener lowers the remaining count, reveals the
 * title on the top card, reports that entry to the removal listener and rewrites the title with
 * the count. When the card at the last index vanishes, the dialog dismisses itself.
 */
package com.prilevio.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.blankj.utilcode.util.SpanUtils;
import com.prilevio.R;
import com.prilevio.activity.chat.ChatActivity;
import com.prilevio.activity.my.MainPageActivity;
import com.prilevio.activity.pet.PetFriendActivity;
import com.prilevio.adapter.SelectNewPetFriendsAdapter;
import com.prilevio.models.PetMailBoxModel;
import com.prilevio.utils.BGMUtils;
import com.prilevio.utils.CommonUtils;
import com.prilevio.widget.swipecardsview.SwipeCardsView;

import java.util.List;

public class SelectNewPetFriendsDialog extends Dialog {
    /**
     * Holds the number of cards not yet shown. It starts at the list size and drops by one on each
     * onShow.
     */
    int count = 0;
    private RemoveNewFriendListener listener;

    public SelectNewPetFriendsDialog(@NonNull Context context, int themeResId, String petName,  List<PetMailBoxModel.PetMailBoxModelInfo> petMailBoxModelInfos, RemoveNewFriendListener listener) {
        super(context, themeResId);
        // The list must be non-null, since its size is read straight away.
        count = petMailBoxModelInfos.size();
        setContentView(R.layout.dialog_select_new_prilevio);
        // The sound starts while the dialog is being built, not when show() is called.
        BGMUtils.playRawRing(context, R.raw.open_new_prilevio,false);
        this.listener = listener;
        SwipeCardsView scvPet = (SwipeCardsView) findViewById(R.id.scv_pet);
        scvPet.retainLastCard(false);
        scvPet.enableSwipe(true);
        SelectNewPetFriendsAdapter adapter = new SelectNewPetFriendsAdapter(getContext(), petName, petMailBoxModelInfos, new SelectNewPetFriendsAdapter.OnClickLister() {
            @Override
            public void close(int pos) {
                // Closes the whole dialog whichever card asked.
                dismiss();
            }
            @Override
            public void toLook(PetMailBoxModel.PetMailBoxModelInfo petMailBoxModelInfo) {
                PetFriendActivity.start(context, petMailBoxModelInfo.getUserId());
            }
            @Override
            public void toTouch(PetMailBoxModel.PetMailBoxModelInfo petMailBoxModelInfo) {
                    // A null entry starts no chat.
                    if (petMailBoxModelInfo != null){
                        Intent intent = new Intent(context, ChatActivity.class);
                        intent.putExtra("userName", petMailBoxModelInfo.getUserName());
                        intent.putExtra("userId", petMailBoxModelInfo.getUserId());
                        // The chat target's jid is derived from the user id through CommonUtils.
                        intent.putExtra("userJid", CommonUtils.getJid(petMailBoxModelInfo.getUserId()));
                        intent.putExtra("userHead", petMailBoxModelInfo.getUserImg());
                        context.startActivity(intent);
                    }
            }
            @Override
            public void toMaster(PetMailBoxModel.PetMailBoxModelInfo petMailBoxModelInfo) {
                // The owner page opens only when the entry has a non-empty user id.
                if(!TextUtils.isEmpty(petMailBoxModelInfo.getUserId())) {
                        Intent intent = new Intent(context, MainPageActivity.class);
                        intent.putExtra("otherId", petMailBoxModelInfo.getUserId());
                        context.startActivity(intent);
                    }
            }
        });
        scvPet.setAdapter(adapter);

        scvPet.setCardsSlideListener(new SwipeCardsView.CardsSlideListener() {
            @Override
            public void onShow(int index) {
                // With 3 entries, the first onShow leaves count at 2, and that is the number
                // written into the title.
                count = count - 1;
                TextView tvTitle = (TextView)scvPet.getTopView().findViewById(R.id.tv_title);
                // The top card's layout may lack a title view, which is why it is looked up and
                // checked here.
                if(tvTitle != null){
                    tvTitle.setVisibility(View.VISIBLE);
                }
                // Both the removal report and the title text depend on a listener being set. Each
                // entry is reported once, when its card becomes the shown card.
                if(listener != null) {
                    listener.remove(petMailBoxModelInfos.get(index));
                    SpanUtils spanUtils = new SpanUtils()
                            .append("获得新的交友卡片")
                            .setForegroundColor(ContextCompat.getColor(context,R.color.white))
                            .append(count+"张")
                            .setForegroundColor(ContextCompat.getColor(context,R.color.color_4bd6c7));
                    tvTitle.setText(spanUtils.create());
                }
            }

            @Override
            public void onCardVanish(int index, SwipeCardsView.SlideType type) {
                // Cards vanish in list order, so the card at index size - 1 is the final one; with
                // 3 entries, index 2 triggers the dismiss.
                if(index == petMailBoxModelInfos.size() - 1) {
                    // 最后一个
                    dismiss();
                }
            }

            @Override
            public void onItemClick(View cardImageView, int index) {

            }
        });

    }

    public SelectNewPetFriendsDialog(@NonNull Context context, String petName,List<PetMailBoxModel.PetMailBoxModelInfo> petMailBoxModelInfos,
                                     RemoveNewFriendListener listener) {
        // Uses the Dialog_PetInteractive theme.
        this(context,R.style.Dialog_PetInteractive, petName,petMailBoxModelInfos, listener);
        // Sets count to the full list size again once the delegated constructor has finished.
        count = petMailBoxModelInfos.size();
    }

    @Override
    public void show() {
        // The attributes are applied after super.show() so that the window is centered and covers
        // the whole screen with no decor padding.
        super.show();
        if (getWindow() != null) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.gravity= Gravity.CENTER;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            getWindow().setAttributes(layoutParams);
        }
    }

    public interface RemoveNewFriendListener {
        void remove(PetMailBoxModel.PetMailBoxModelInfo petMailBoxModelInfo);
    }
}
