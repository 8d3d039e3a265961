/*
 * Lets each row of a vertical card list be swiped left to show a delete button, and the swipe
 * stops at the button's width. ACTION_DOWN picks the row under the finger and records its layout,
 * position and button. ACTION_MOVE shifts that layout sideways, and ACTION_UP snaps it open or
 * shut with a Scroller that computeScroll plays back one frame at a time. A menu state shared by
 * the touch handler, the delete click and computeScroll decides whether a new touch may pick a row
 * or may only close the open one. Taps and deletes are reported through OnItemActionListener.
 */
package com.selvarix.user.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.selvarix.user.adapter.CardAdapter;

public class LeftCardRecyclerView extends RecyclerView {
    /**
     * Menu states. The WILL_ values mark a settle animation that is still running, and
     * computeScroll turns them into CLOSED or OPEN once it ends.
     */
    private static int MENU_CLOSED = 0;
    private static int MENU_WILL_CLOSED = 1;
    private static int MENU_OPEN = 2;
    private static int MENU_WILL_OPEN = 3;

    /**
     * Animates the row's scrollX after a release or a close. The linear interpolator makes the 200
     * ms settle run at even speed.
     */
    private Scroller mScroller;



    /**
     * Touch point of the previous event, used to work out the delta of each move.
     */
    private int mLastX;
    private int mLastY;
    /**
     * Set once a move is mostly horizontal. It keeps later moves away from the list and stops the
     * release from counting as a tap.
     */
    private boolean isItemMoving;
    /**
     * Mirrors the RecyclerView drag state so that a list scroll is not reported as a tap.
     */
    private boolean isDragging;
    private LinearLayout mItemLayout;
    /**
     * Largest allowed scrollX of the row. It is the delete button's width, measured at
     * ACTION_DOWN.
     */
    private int mMaxLength;
    private int mMenuState;
    /**
     * Set only when an ACTION_UP settle starts, so computeScroll promotes the WILL_ state only
     * after that animation.
     */
    private boolean isStartScroll;
    private int mPosition;

    private TextView tvDelete;

    private OnItemActionListener mListener;


    public LeftCardRecyclerView(Context context) {
        this(context, null);
    }

    public LeftCardRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeftCardRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context, new LinearInterpolator());
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int x = (int) e.getX();
        int y = (int) e.getY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Positive dx means the finger moved left. That scrolls the row content left and
                // shows the button.
                int dx = mLastX - x;
                int dy = mLastY - y;
                int scrollx = mItemLayout.getScrollX();
                if (Math.abs(dx) > Math.abs(dy)) {
                    isItemMoving = true;
                    // Clamps scrollX to 0..mMaxLength. With scrollX 50, dx 20 and width 60 the sum
                    // is 70, so the row pins at 60 and the event is not consumed.
                    if (scrollx + dx <= 0) {
                        mItemLayout.scrollTo(0, 0);
                        return false;
                    } else if (scrollx + dx >= mMaxLength) {
                        mItemLayout.scrollTo(mMaxLength, 0);
                        return false;
                    }
                    mItemLayout.scrollBy(dx, 0);
                } else {
                    // A mostly vertical move with more than 30 px of horizontal travel is consumed
                    // without reaching RecyclerView, so the list does not scroll for it.
                    if (Math.abs(dx) > 30) return true;
                }
                // Once the swipe is horizontal, moves are consumed here and never reach super,
                // which keeps the list still while the row slides.
                if (isItemMoving) {
                    mLastX = x;
                    mLastY = y;
                    return true;
                }

                break;
            case MotionEvent.ACTION_DOWN:
                // A row is picked only while the state is CLOSED. When a menu is open this touch
                // only closes it, and in the WILL_ states the touch is ignored.
                if (mMenuState == MENU_CLOSED) {
                    View view = findChildViewUnder(x, y);
                    if (view != null) {
                        // Assumes every child's holder is a CardAdapter.Holder.
                        CardAdapter.Holder holder = (CardAdapter.Holder) getChildViewHolder(view);
                        mPosition = holder.getAdapterPosition();
                        mItemLayout = holder.llLayout;
                        tvDelete = holder.tvDelete;
                        mMaxLength = tvDelete.getWidth();

                        // Bound again on each pick, so the delete reports the position captured at
                        // this down.
                        tvDelete.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mItemLayout.scrollTo(0, 0);
                                mMenuState = MENU_CLOSED;
                                mListener.OnItemDelete(mPosition);
                            }
                        });
                    } else {
                        // Returning false on down leaves the rest of this gesture unhandled by
                        // this view.
                        return false;
                    }
                } else if (mMenuState == MENU_OPEN) {
                    // Slides the open row back by its full width over 200 ms. The state goes
                    // straight to CLOSED because isStartScroll stays unset here.
                    mScroller.startScroll(mItemLayout.getScrollX(), 0, -mMaxLength, 0, 200);
                    invalidate();
                    mMenuState = MENU_CLOSED;
                    return false;
                } else {
                    return false;
                }

                break;
            case MotionEvent.ACTION_UP:
                // A release with no horizontal swipe and no list drag counts as a tap on the row
                // picked at down.
                if(!isItemMoving && !isDragging){
                    if (mListener != null)mListener.OnItemClick(mPosition);
                }
                isItemMoving = false;

                int deltaX = 0;
                int upScrollx = mItemLayout.getScrollX();
                // Snaps at half the button width. With width 200, scrollX 120 animates +80 to
                // open, and scrollX 60 animates -60 to closed.
                if (upScrollx >= mMaxLength/2) {
                    deltaX = mMaxLength - upScrollx;
                    mMenuState = MENU_WILL_OPEN;
                } else if (upScrollx < mMaxLength/2) {
                    deltaX = -upScrollx;
                    mMenuState = MENU_WILL_CLOSED;
                }
                mScroller.startScroll(upScrollx, 0, deltaX, 0, 200);
                isStartScroll = true;
                invalidate();
                break;

            default:
                break;
        }

        mLastX = x;
        mLastY = y;
        return super.onTouchEvent(e);
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset advances the animation, and invalidate asks for another frame until
        // it reports that the animation is done.
        if (mScroller.computeScrollOffset()) {
            mItemLayout.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            invalidate();
        } else {
            if (isStartScroll) {
                isStartScroll = false;
                if (mMenuState == MENU_WILL_CLOSED) {
                    mMenuState = MENU_CLOSED;
                }
                if (mMenuState == MENU_WILL_OPEN) {
                    mMenuState = MENU_OPEN;
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        isDragging = state == RecyclerView.SCROLL_STATE_DRAGGING;
    }

    public void setOnItemActionListener(OnItemActionListener onItemActionListener) {
        mListener = onItemActionListener;
    }

}
