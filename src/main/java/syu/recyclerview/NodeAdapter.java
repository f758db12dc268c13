/*
 * Backs a RecyclerView with a list of nodes. Each node supplies its row's view type, binds the row
 * and takes its clicks. The adapter keeps the list, records which node owns each holder, and
 * forwards the recycle and detach calls. The list changes in three ways: whole, one slot at a
 * time, or by new data handed to the node already in a slot. Each way then notifies RecyclerView,
 * which rebinds the rows. Clicks are matched to a node when they happen, by the holder's position
 * at that moment.
 */
package syu.recyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Adapter over a list of nodes; each node gives its layout (the view type) and binds its row.
 */
public class NodeAdapter extends RecyclerView.Adapter<ViewHolder> {
    /**
     * Every adapter callback reads this list by position, so its size is the item count
     * RecyclerView works from.
     */
    public final List<Node<?>> mData = new ArrayList<>();
    private final boolean mClickable;
    private OnItemOnDetachedListener mOnDetachedListener;

    public interface OnItemOnDetachedListener {
        void onItemDetached(RecyclerView.ViewHolder holder);
    }

    /**
     * clickable: taps and long presses on a row go to its node.
     */
    public NodeAdapter(boolean clickable) {
        mClickable = clickable;
    }

    public void setOnDetachedListener(OnItemOnDetachedListener listener) {
        mOnDetachedListener = listener;
    }

    /**
     * Swaps the whole list, no diffing.
     */
    public void replace(List<? extends Node<?>> nodes) {
        mData.clear();
        mData.addAll(nodes);
        for (Node<?> node : nodes) node.setAdapter(this);
        notifyDataSetChanged();
    }

    public void replace(Node<?> node, int index) {
        mData.set(index, node);
        node.setAdapter(this);
        notifyItemChanged(index);
    }

    /**
     * The node in slot index is kept and only its data changes. The unchecked cast means the data
     * must suit that node's type.
     */
    @SuppressWarnings("unchecked")
    public void replace(Object data, int index) {
        ((Node<Object>) mData.get(index)).setData(data);
        notifyItemChanged(index);
    }

    public Node<?> findNode(Object data) {
        for (Node<?> node : mData) {
            // The first node whose data equals the argument wins. A null argument matches a node
            // holding null, and no match returns null.
            if (Objects.equals(node.getData(), data)) return node;
        }
        return null;
    }

    /**
     * Guards click positions, which can be -1 (RecyclerView.NO_POSITION) or past the end once the
     * list has been replaced whole.
     */
    private boolean valid(int position) {
        return position >= 0 && position < mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getViewType();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 gets an empty plain View, so a node reporting 0 has no layout of its own.
        // Every other type goes to ViewHolder.Companion.createViewHolder.
        ViewHolder holder = viewType == 0 ? new ViewHolder(new View(parent.getContext()))
                : ViewHolder.Companion.createViewHolder(parent, viewType);
        if (mClickable) {
            holder.setOnItemClick((h, position) -> {
                if (valid(position)) mData.get(position).onClick(h, position);
            });
            holder.itemView.setOnLongClickListener(v -> {
                // The position is read at press time, not when the holder was made, because one
                // holder serves many positions over its life.
                int position = holder.getLayoutPosition();
                return valid(position) && mData.get(position).onLongClick(holder, position);
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Node<?> node = mData.get(position);
        // A holder can be rebound to a different node without passing through onViewRecycled. In
        // that case the old node releases it here, before the new node binds.
        if (holder.getMNode() != null && holder.getMNode() != node) holder.getMNode().onViewRecycled(holder);
        holder.setMNode(node);
        node.onBindViewHolder(holder);
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        if (holder.getMNode() != null) holder.getMNode().onViewRecycled(holder);
        // Cleared so that a later bind finds no previous node and the recycle call is not made
        // twice.
        holder.setMNode(null);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        if (mOnDetachedListener != null) mOnDetachedListener.onItemDetached(holder);
    }
}
