/*
 * Shows stored time logs as rows of action, date and time, coloured by sync status. It holds the
 * caller's list rather than a copy, so a status change shows once the caller notifies the adapter,
 * and removeAt edits that same list.
 */
package com.ixroria.esco.checkinout.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixroria.esco.checkinout.Dao.TimeLog;
import com.ixroria.esco.checkinout.R;

import java.util.List;

public class SyncLogsAdapter extends RecyclerView.Adapter<SyncLogsAdapter.SLViewHolder> {
    private List<TimeLog> timeLogs;
    private Context context;

    public SyncLogsAdapter(Context context, List<TimeLog> timeLogs) {
        this.context = context;
        this.timeLogs = timeLogs;
    }

    public class SLViewHolder extends RecyclerView.ViewHolder {

        protected TextView mAction, mDate, mTime;

        public SLViewHolder(View itemView) {
            super(itemView);
            mAction = (TextView) itemView.findViewById(R.id.txv_action);
            mDate = (TextView) itemView.findViewById(R.id.txv_date);
            mTime = (TextView) itemView.findViewById(R.id.txv_time);
        }

    }

    @Override
    @NonNull
    public SLViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against parent for its layout params but not attached; RecyclerView attaches
        // the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.log_item, parent, false);

        return new SLViewHolder(v);

    }

    @Override
    public void onBindViewHolder(@NonNull SLViewHolder holder, int position) {
        TimeLog timeLog = timeLogs.get(position);
        // Red for unsynced logs, green otherwise
        if (timeLog.getSyncStatus().equals("Not synced")) {
            holder.itemView.setBackgroundColor(Color.RED);
        } else {
            holder.itemView.setBackgroundColor(Color.GREEN);
        }

        holder.mAction.setText(timeLog.getAction());
        holder.mDate.setText(timeLog.getDate());
        holder.mTime.setText(timeLog.getTime());
    }

    @Override
    public int getItemCount() {
        return timeLogs.size();
    }

    public void removeAt(int position) {
        // Removes from the caller's list too, then signals the removal and rebinds rows from
        // position onward so their positions refresh. position must be from 0 to size - 1 or
        // remove throws.
        timeLogs.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, timeLogs.size());
    }

}
