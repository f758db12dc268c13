package com.valdetra.launcher.style;

import android.util.SparseArray;

import androidx.annotation.LayoutRes;

import com.valdetra.launcher.base.ExpandModel;

/**
 * Expanded media page; keeps one card per media type in mCards. Java so that subclasses can
 * override getMediaType() and still read it as the property mediaType.
 */
public abstract class ExpandFragment extends StyleFragment implements ExpandModel {
    /**
     * Keyed by media type; cardFragment reads from here.
     */
    public final SparseArray<CardFragment> mCards = new SparseArray<>();

    public ExpandFragment() {
        super();
    }

    public ExpandFragment(@LayoutRes int contentLayoutId) {
        super(contentLayoutId);
    }

    public abstract boolean isExpand();

    public abstract void setExpand(boolean expand);

    public abstract int getMediaType();

    public abstract void setMediaType(int type);

    /** The cached card for the current media type, or null. */
    public CardFragment cardFragment() {
        // Null when no card is stored for the current type.
        return mCards.get(getMediaType());
    }
}
