/*
 * Binds a list of chapters to rows showing a title, an optional date and a state label. The row at
 * currentPosition is drawn as being read, and downloaded chapters are labelled. Callers can swap
 * or reorder the list, move the reading marker, or clear a chapter's text. Where the given index
 * does not hold the chapter with the expected zid, the list is taken to be reversed and the index
 * is mirrored. Row clicks go to an OnChapterClickListener. When showDelete is set, each state
 * label deletes that row's bookmark.
 */
package com.talnodex.yuelai.read.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talnodex.yuelai.R;
import com.talnodex.yuelai.bean.Chapter;
import com.talnodex.yuelai.utils.QUtils;
import com.talnodex.yuelai.utils.SqlDataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReadChapterAdapter extends RecyclerView.Adapter<ReadChapterAdapter.ChapterViewHolder> {

    private boolean ascending = true;

    /**
     * Rows in display order. The constructor copies its input, while setChapters and setChaptersAt
     * keep the given list itself, so setSort reorders that list in place.
     */
    public List<Chapter> chapters;

    private Context context;
    private OnChapterClickListener clickListener;

    /**
     * Index in chapters of the row highlighted as being read. setSort mirrors it when the order
     * flips.
     */
    int currentPosition;

    public ReadChapterAdapter(Context context, List<Chapter> data, OnChapterClickListener listener, int currentPosition) {
        this.context = context;
        chapters = new ArrayList<>();
        if (data != null)
            chapters.addAll(data);
        this.clickListener = listener;
        this.currentPosition = currentPosition;
    }

    /**
     * When true, each bind turns the state label into a delete button sized by px2dip(context,
     * 25).
     */
    public boolean showDelete = false;

    private void removeBookmark(int position, View view) {
        // Deletes the bookmark from the database by the chapter's id, narrowed to int, then drops
        // the row. A full refresh is used because later rows shift up and each click lambda holds
        // the position from its own bind.
        SqlDataUtils.Companion.deleteBookmark((int) chapters.get(position).getId());
        chapters.remove(position);
        notifyDataSetChanged();
    }

    private void onItemClick(int position, View view) {
        if (clickListener != null)
            clickListener.click(position);
    }

    public void resetChapterText(int zid, int current) {
        int index = current;
        // If the chapter at the given index does not carry zid, the list is read as reversed and
        // the index is mirrored. With 10 chapters, 3 becomes 6.
        if (chapters.get(index).getZid() != zid) {
            index = chapters.size() - index - 1;
        }
        chapters.get(index).setText("");
        notifyItemChanged(index);
    }

    @Override
    public void onBindViewHolder(@NonNull ChapterViewHolder holder, int position) {
        holder.titleView.setText(chapters.get(position).getName());
        // Reading state takes priority over download state. c_state 1 marks a downloaded chapter,
        // and other rows get an empty label.
        if (position == currentPosition) {
            holder.stateView.setText("正在阅读");
            holder.titleView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_f03, null));
            holder.stateView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_f03, null));
        } else if (chapters.get(position).getC_state() == 1) {
            holder.stateView.setText("已下载");
            holder.stateView.setTextColor(context.getColor(R.color.color_99));
            holder.titleView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_33, null));
        } else {
            holder.stateView.setText("");
            holder.titleView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_33, null));
            holder.stateView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_99, null));
        }

        if (!chapters.get(position).getEnd_time().equals("")) {
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setText(chapters.get(position).getEnd_time());
        } else {
            // GONE rather than INVISIBLE, so a row without an end time takes no space for the
            // date.
            holder.dateView.setVisibility(View.GONE);
        }

        // Only applied while showDelete is set. The removal uses the position captured at this
        // bind.
        if (showDelete) {
            // 显示删除
            holder.stateView.setBackground(context.getDrawable(R.mipmap.icon_bookmark_del));
            ViewGroup.LayoutParams params = holder.stateView.getLayoutParams();
            params.width = QUtils.Companion.px2dip(context, 25);
            params.height = QUtils.Companion.px2dip(context, 25);
            holder.stateView.setOnClickListener(view -> {
                removeBookmark(position, view);
            });
        }

        // Row clicks pass the bound position to the listener, if one was given.
        holder.rootLayout.setOnClickListener(v -> onItemClick(position, v));
    }

    @NonNull
    @Override
    public ChapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChapterViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_read_chapter, parent, false));
    }

    @Override
    public int getItemCount() {
        return chapters == null ? 0 : chapters.size();
    }

    public void setReadingChapter(int zid, int position) {
        int local = position;
        // Same mirroring rule as resetChapterText.
        if (chapters.get(position).getZid() != zid) {
            local = chapters.size() - position - 1;
        }
        // Keeps the old index so both the old and the new row are rebound, moving the highlight
        // without a full refresh.
        int index = currentPosition;
        currentPosition = local;
        notifyItemChanged(index);
        notifyItemChanged(currentPosition);
    }

    public void setChapters(List<Chapter> data, boolean ascending) {
        // Stores the caller's list rather than a copy and rebinds everything. currentPosition is
        // left unchanged.
        chapters = data;
        this.ascending = ascending;
        notifyDataSetChanged();
    }

    public void setChaptersAt(List<Chapter> data, boolean ascending, int reversedPosition) {
        chapters = data;
        this.ascending = ascending;
        // reversedPosition counts from the other end. For example, with size 10, 0 becomes 9.
        currentPosition = data.size() - reversedPosition - 1;
        notifyDataSetChanged();
    }

    public void setCurrentPosition(int position) {
        this.currentPosition = position;
    }

    public void setSort(boolean ascending) {
        // Ascending sorts by Chapter's natural order, while descending only reverses the list's
        // current order.
        if (ascending)
            Collections.sort(chapters);
        else
            Collections.reverse(chapters);
        // The reading index is mirrored either way: with 10 chapters, 2 becomes 7.
        currentPosition = chapters.size() - currentPosition - 1;
        notifyDataSetChanged();
    }

    /**
     * Looks up the four row views once per holder, so binding only sets text, colors and
     * listeners.
     */
    static class ChapterViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        TextView stateView;

        ConstraintLayout rootLayout;

        TextView dateView;

        public ChapterViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.itemReadChapter_tv_name);
            stateView = itemView.findViewById(R.id.itemReadChapter_tv_state);
            rootLayout = itemView.findViewById(R.id.itemReadChapter_layout_root);
            dateView = itemView.findViewById(R.id.tv_date);
        }
    }

    /**
     * Receives the adapter position of the clicked row.
     */
    public interface OnChapterClickListener {
        void click(int position);
    }
}
