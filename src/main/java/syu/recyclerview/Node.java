package syu.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import syu.reflex.ReflexConstructor;

/**
 * One row of a NodeAdapter: holds its data and binds it; getViewType is the row's layout id.
 */
public class Node<T> {
    private T mNodeData;
    private NodeAdapter mNodeAdapter;

    public Node() {
    }

    public T getData() {
        return mNodeData;
    }

    public void setData(T data) {
        mNodeData = data;
    }

    /**
     * 0 means no layout: the adapter shows an empty view for it.
     */
    public int getViewType() {
        return 0;
    }

    public void onBindViewHolder(ViewHolder holder) {
    }

    /**
     * The holder this node was bound to goes back to the pool or to another node: what
     * onBindViewHolder set up for it ends here.
     */
    public void onViewRecycled(ViewHolder holder) {
    }

    public void onClick(RecyclerView.ViewHolder holder, int position) {
    }

    /**
     * Returning true consumes the long press, so no click follows.
     */
    public boolean onLongClick(RecyclerView.ViewHolder holder, int position) {
        return false;
    }

    public NodeAdapter getAdapter() {
        return mNodeAdapter;
    }

    public void setAdapter(NodeAdapter adapter) {
        mNodeAdapter = adapter;
    }

    /**
     * One node per datum; a node of the same class already holding an equal datum is taken from
     * reuse instead of creating a new one with the no-arg constructor.
     */
    @SuppressWarnings("unchecked")
    public static <T, N extends Node<T>> List<N> createNodes(List<? extends T> data, Class<N> clazz,
                                                           List<? extends Node<?>> reuse) {
        // Copied so matches can be taken out without changing the caller's list.
        List<Node<?>> free = reuse == null ? new ArrayList<>() : new ArrayList<>(reuse);
        List<N> nodes = new ArrayList<>();
        for (T item : data) {
            N node = null;
            for (Node<?> old : free) {
                // Needs an exact class match, so subclasses are not reused. Data is compared with
                // equals, and null matches null.
                if (old.getClass() == clazz && Objects.equals(old.getData(), item)) {
                    node = (N) old;
                    break;
                }
            }
            // Removed so that one old node is not returned for two equal data.
            if (node != null) free.remove(node);
            else node = new ReflexConstructor<N>(clazz).params().newInstance();
            // Data is set again even on reuse. A reused node keeps its adapter; a new one has
            // none.
            node.setData(item);
            nodes.add(node);
        }
        return nodes;
    }

    /**
     * For inner node classes: each node is built through its (outer) constructor and bound to
     * adapter.
     */
    public static <T, N extends Node<T>> List<N> createNodesWithAdapter(List<? extends T> data, Class<N> clazz,
                                                                      NodeAdapter adapter, Object outer) {
        List<N> nodes = new ArrayList<>();
        for (T item : data) {
            // No reuse here: every call builds new nodes, each passed outer.
            N node = new ReflexConstructor<N>(clazz).params(outer).newInstance();
            node.setData(item);
            node.setAdapter(adapter);
            nodes.add(node);
        }
        return nodes;
    }
}
