/*
 * Lists podcasts in a RecyclerView with a single row layout, showing each entry's title, date and
 * image. Tapping a row opens the entry's URL with an ACTION_VIEW intent. The list passed in is
 * kept and read again at bind time and at click time.
 */
package com.galbetia.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galbetia.R;
import com.galbetia.pojo.PodCastsPojo;

import java.util.ArrayList;
import java.util.List;

public class PodCastAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<PodCastsPojo.Datum> podcastPojoArrayList;

    public PodCastAdapter(Context context, List<PodCastsPojo.Datum> podcastPojoArrayList) {
        this.context = context;
        // The cast requires the caller to pass an ArrayList; any other List type throws
        // ClassCastException here.
        this.podcastPojoArrayList = (ArrayList<PodCastsPojo.Datum>) podcastPojoArrayList;
    }



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_podcast_view,parent,false);
        return new PodcastHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof PodcastHolder){

            ((PodcastHolder) holder).tvTitle.setText(podcastPojoArrayList.get(position).getTitle());
            ((PodcastHolder) holder).tvPodcastDate.setText(podcastPojoArrayList.get(position).getPodcastDate());
            // Glide loads the image from the entry's address asynchronously into the row's
            // ImageView.
            Glide.with(context).load(podcastPojoArrayList.get(position).getImage()).into(((PodcastHolder) holder).imageView);
            ((PodcastHolder) holder).podcastView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Uses the position captured at bind time, so the URL opened is that of the
                    // item at this position when the row was bound. If no installed app handles
                    // the URL, startActivity throws ActivityNotFoundException.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(podcastPojoArrayList.get(position).getUrl()));
                    context.startActivity(i);

                }
            });


        }
    }

    @Override
    public int getItemCount() {

       // An empty list gives 0 from either branch, so the result is always the list size.
       if (podcastPojoArrayList.size() != 0)
           return podcastPojoArrayList.size();
       else
           return 0;
    }


    public class PodcastHolder extends RecyclerView.ViewHolder{

        TextView tvTitle ,tvPodcastDate;
        ImageView imageView;
        RelativeLayout podcastView;
        public PodcastHolder(View view){
            super(view);

            tvTitle = view.findViewById(R.id.title);
            tvPodcastDate = view.findViewById(R.id.podCastDate);
            imageView = view.findViewById(R.id.ivPodcastImage);
            podcastView = view.findViewById(R.id.podcastView);
        }
    }
}
