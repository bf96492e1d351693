package com.prilevio.widget.swipecardsview;

import android.view.View;

/**
 * Supplies the cards of a {@link SwipeCardsView}: how many there are, how many are stacked at
 * once, the card layout and how a card view shows the card at a position.
 */
public abstract class BaseCardAdapter {

    public abstract int getCount();

    public abstract int getVisibleCardCount();

    public abstract int getCardLayoutId();

    public abstract void onBindData(int position, View cardview);
}
