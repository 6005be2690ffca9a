/*
 * Shows a station schedule in a RecyclerView using only the first SchedulePojo in the given list.
 * Each row shows one entry's name, plus its start and end times reformatted as an hour with AM or
 * PM. Both getItemCount and onBindViewHolder index schedulePojoArrayList.get(0).getData(), so row
 * positions map directly onto that inner list. Tapping a row passes that entry's URL to the
 * ScheduleItemListner set through setScheduleItemListner.
 */
package com.galbetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galbetia.R;
import com.galbetia.interlistner.ScheduleItemListner;
import com.galbetia.pojo.SchedulePojo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    Context context;
    ArrayList<SchedulePojo> schedulePojoArrayList;
    ScheduleItemListner listner;

    public ScheduleAdapter(Context context, ArrayList<SchedulePojo> schedulePojoArrayList) {
        this.context = context;
        this.schedulePojoArrayList = schedulePojoArrayList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_schedule, parent, false);
        return new ScheduleHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ScheduleHolder) {

            ScheduleHolder scheduleHolder = (ScheduleHolder) holder;

            // Every row reads from element 0 of the outer list; any further SchedulePojo elements
            // are not read.
            scheduleHolder.txtStationName.setText(schedulePojoArrayList.get(0).getData().get(position).getName());

            String startTime = schedulePojoArrayList.get(0).getData().get(position).getStartTime();
            String endTime = schedulePojoArrayList.get(0).getData().get(position).getEndTime();

            // Start time is parsed as 24-hour "HH:mm" and shown as hour plus AM/PM, so "14:30"
            // becomes "2 PM" and minutes are dropped. " EST" is fixed text; no time-zone
            // conversion is done. Unparseable input is shown as it is.
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                SimpleDateFormat sdfs = new SimpleDateFormat("h a");
                Date dt = sdf.parse(startTime);
                scheduleHolder.txtStationStart.setText(sdfs.format(dt) + " EST");
            } catch (Exception e) {
                e.printStackTrace();
                scheduleHolder.txtStationStart.setText(startTime);
            }

            // The end time goes through the same HH:mm to "h a" conversion, so "09:00" becomes "9
            // AM" and "00:15" becomes "12 AM". If parsing fails, the raw text is shown instead.
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                SimpleDateFormat sdfs = new SimpleDateFormat("h a");
                Date dt = sdf.parse(endTime);
                System.out.println(dt);
                System.out.println(sdfs.format(dt));
                scheduleHolder.txtStationEnd.setText(sdfs.format(dt) + " EST");
            } catch (Exception e) {
                e.printStackTrace();
                scheduleHolder.txtStationEnd.setText(endTime);
            }

            scheduleHolder.linSchedule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listner != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // Reads the holder's position at click time, not the position captured at
                        // bind time; a row that is being removed or rebound has none.
                        listner.onScheduleItemListner(schedulePojoArrayList.get(0).getData().get(holder.getAdapterPosition()).getUrl());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // An empty outer list gives no rows; otherwise the count is the size of the first
        // element's data list.
        if (schedulePojoArrayList.size() != 0)
            return schedulePojoArrayList.get(0).getData().size();
        else
            return 0;
    }

    /**
     * The listener can be set after binding, because the click handler reads this field only when
     * a row is tapped; with no listener set, taps do nothing.
     */
    public void setScheduleItemListner(ScheduleItemListner listner) {
        this.listner = listner;
    }


    public class ScheduleHolder extends RecyclerView.ViewHolder {

        TextView txtStationName, txtStationStart, txtStationEnd;
        LinearLayout linSchedule;

        public ScheduleHolder(View view) {
            super(view);
            txtStationName = view.findViewById(R.id.txtStationName);
            txtStationStart = view.findViewById(R.id.txtStationStart);
            txtStationEnd = view.findViewById(R.id.txtStationEnd);
            linSchedule = view.findViewById(R.id.linSchedule);
        }

    }
}
