/*
 * Converts between a CardView's outer bounds and its content area using a per-card inset.
 * getCompatPadding derives that inset from the card's maximum elevation and the card_padding
 * dimension. setCompatPadding and setCompatMargin subtract it from the requested spacing, and the
 * clone methods add the clone's own inset to another card's content size so both contents match.
 * Overloads without the unclamped flag clamp each side at zero.
 */
package com.android.calendar.invitations;

import android.support.v7.widget.CardView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.calendar.R;

public class LayoutUtils {

    /**
     * Returns {left, top, right, bottom}; the vertical inset gets half the elevation extra. 1 -
     * cos 45° is about 0.293, so elevation 4 and card_padding 8 give 6 horizontally (4 + 2.34) and
     * 8 vertically (6 + 2.34), truncated to ints.
     */
    public static int[] getCompatPadding(CardView card){
        float elevation = card.getMaxCardElevation();
        double factor = (1-Math.cos(Math.toRadians(45))) * card.getContext().getResources().getDimension(R.dimen.card_padding);
        int offsetHorizontal = (int) (elevation + factor);
        int offsetVertical   = (int) (elevation * 1.5f + factor);
        return new int[] {offsetHorizontal, offsetVertical, offsetHorizontal, offsetVertical};
    }

    /**
     * Example: requested padding 4 against a horizontal inset of 6 becomes 0 when clamped and -2
     * when unclamped.
     */
    public static void setCompatPadding(FrameLayout container, CardView card, int left, int top, int right, int bottom, boolean unclamped){
        final int[] cardPadding = LayoutUtils.getCompatPadding(card);
        container.setPadding(
                unclamped ? left - cardPadding[0] : Math.max(0, left - cardPadding[0]),
                unclamped ? top - cardPadding[1] : Math.max(0, top - cardPadding[1]),
                unclamped ? right - cardPadding[2] : Math.max(0, right - cardPadding[2]),
                unclamped ? bottom - cardPadding[3] : Math.max(0, bottom - cardPadding[3])
        );
    }

    /**
     * The remaining overloads repeat one value over several sides and clamp unless a flag is
     * passed.
     */
    public static void setCompatPadding(FrameLayout container, CardView card, int left, int top, int right, int bottom){
        setCompatPadding(container, card, left, top, right, bottom, false);
    }

    public static void setCompatPadding(FrameLayout container, CardView card, int horizontal, int vertical, boolean unclamped){
        setCompatPadding(container, card, horizontal, vertical, horizontal, vertical, unclamped);
    }

    public static void setCompatPadding(FrameLayout container, CardView card, int horizontal, int vertical){
        setCompatPadding(container, card, horizontal, vertical, horizontal, vertical);
    }

    public static void setCompatPadding(FrameLayout container, CardView card, int padding, boolean unclamped){
        setCompatPadding(container, card, padding, padding, padding, padding, unclamped);
    }

    public static void setCompatPadding(FrameLayout container, CardView card, int padding){
        setCompatPadding(container, card, padding, padding, padding, padding);
    }

    public static void setCompatMargin(CardView card, int left, int top, int right, int bottom, boolean unclamped){
        final int[] cardPadding = LayoutUtils.getCompatPadding(card);
        // The card's parent must supply MarginLayoutParams or the cast fails; the params are
        // changed in place and no layout is requested here.
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) card.getLayoutParams();
        params.leftMargin   = unclamped ? left - cardPadding[0] : Math.max(0, left - cardPadding[0]);
        params.topMargin    = unclamped ? top - cardPadding[1] : Math.max(0, top - cardPadding[1]);
        params.rightMargin  = unclamped ? right - cardPadding[2] : Math.max(0, right - cardPadding[2]);
        params.bottomMargin = unclamped ? bottom - cardPadding[3] : Math.max(0, bottom - cardPadding[3]);
    }

    public static void setCompatMargin(CardView card, int left, int top, int right, int bottom){
        setCompatMargin(card, left, top, right, bottom, false);
    }

    public static void setCompatMargin(CardView card, int horizontal, int vertical, boolean unclamped){
        setCompatMargin(card, horizontal, vertical, horizontal, vertical, unclamped);
    }

    public static void setCompatMargin(CardView card, int horizontal, int vertical){
        setCompatMargin(card, horizontal, vertical, horizontal, vertical);
    }

    public static void setCompatMargin(CardView card, int margin, boolean unclamped){
        setCompatMargin(card, margin, margin, margin, margin, unclamped);
    }

    public static void setCompatMargin(CardView card, int margin){
        setCompatMargin(card, margin, margin, margin, margin);
    }

    /**
     * Difference of the two cards' left and top insets as {x, y}; insets of 6 and 4 give 2.
     */
    public static int[] getRelativePositionOffset(CardView root, CardView connected){
        final int[] rootOffset      = LayoutUtils.getCompatPadding(root);
        final int[] connectedOffset = LayoutUtils.getCompatPadding(connected);
        return new int[] {
                rootOffset[0] - connectedOffset[0],
                rootOffset[1] - connectedOffset[1]
        };
    }

    /**
     * Needs a laid-out card, since its width is 0 before layout. Width 300 with insets of 6 per
     * side gives content 288, and a clone with insets of 4 gets width 296.
     */
    public static void cloneCardWidth(CardView card, CardView clone){
        final int contentWidth = LayoutUtils.getContentDimension(card)[0];
        int[] cloneCompatPadding = getCompatPadding(clone);
        clone.getLayoutParams().width = contentWidth + cloneCompatPadding[0] + cloneCompatPadding[2];
    }

    public static void cloneCardHeight(CardView card, CardView clone){
        final int contentHeight = LayoutUtils.getContentDimension(card)[1];
        int[] cloneCompatPadding = getCompatPadding(clone);
        clone.getLayoutParams().height = contentHeight + cloneCompatPadding[1] + cloneCompatPadding[3];
    }

    /**
     * Same result as cloneCardWidth plus cloneCardHeight, with the content size and clone inset
     * computed once.
     */
    public static void cloneCardDimensions(CardView card, CardView clone){
        final int[] dimensions = LayoutUtils.getContentDimension(card);
        final int[] cloneCompatPadding = getCompatPadding(clone);
        clone.getLayoutParams().width  = dimensions[0] + cloneCompatPadding[0] + cloneCompatPadding[2];
        clone.getLayoutParams().height = dimensions[1] + cloneCompatPadding[1] + cloneCompatPadding[3];
    }

    /**
     * Subtracts both side insets from the card's current size, returning {width, height}.
     */
    public static int[] getContentDimension(CardView card){
        final int[] cardPadding = LayoutUtils.getCompatPadding(card);
        return new int[] {
                card.getWidth() - cardPadding[0] - cardPadding[2],
                card.getHeight() - cardPadding[1] - cardPadding[3]
        };
    }
}
