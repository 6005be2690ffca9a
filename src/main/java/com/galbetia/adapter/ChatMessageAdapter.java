/*
 * Shows a chat conversation in a RecyclerView: positions from 1 onward are drawn as the current
 * user's own bubbles or as other people's bubbles, and position 0 is always a load-more row. The
 * current user is read once from TinyDB in the constructor and compared by id with each message's
 * user id to pick the layout. The load-more row shares the isLoading flag with setLoaded: tapping
 * the row calls the OnLoadMoreListener and sets the flag, and the owner calls setLoaded when
 * loading ends. A host can tap other users' messages to hand them to the DeleteMessageListner.
 */
package com.galbetia.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.galbetia.R;
import com.galbetia.constant.AppConfig;
import com.galbetia.interlistner.DeleteMessageListner;
import com.galbetia.interlistner.OnLoadMoreListener;
import com.galbetia.pojo.ModelMessage;
import com.galbetia.pojo.UserPojo;
import com.galbetia.util.TinyDB;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import me.himanshusoni.chatmessageview.ChatMessageView;

public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = ChatMessageAdapter.class.getSimpleName();
    /**
     * View-type ids returned by getItemViewType and checked in onCreateViewHolder; any value other
     * than the two message types gets the progress layout.
     */
    private final int MY_MESSAGE = 0, OTHER_MESSAGE = 1, LOADING = 2;
    private Context mContext;
    public RecyclerView recyclerView;
    /**
     * True while a load started from the retry row is running; when false, binding the load row
     * shows the tap-to-reload layout. Starts false.
     */
    private boolean isLoading;
    /**
     * The adapter keeps the caller's list rather than its own, so add and any changes the owner
     * makes act on the same list.
     */
    private ArrayList<ModelMessage.DataBean> messageList;
    private UserPojo userPojo;
    private int firstVisibleItem, visibleItemCount, totalItemCount;
    private OnLoadMoreListener onLoadMoreListener;
    private int visibleThreshold = 1;
    private String errorMsg;
    private boolean retryPageLoad = false;
    private DeleteMessageListner deleteMessageListner;


    public ChatMessageAdapter(Context context, ArrayList<ModelMessage.DataBean> messageList, RecyclerView recyclerView) {

        this.mContext = context;
        this.messageList = messageList;
        this.recyclerView = recyclerView;
        TinyDB tinyDB = new TinyDB(context);
        String json = tinyDB.getString("UserData");
        // The stored "UserData" JSON must be present, because getItemViewType and onBindViewHolder
        // dereference userPojo.getData() for every message row.
        userPojo = new Gson().fromJson(json, UserPojo.class);

    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setDeleteListner(DeleteMessageListner deleteListner) {
        this.deleteMessageListner = deleteListner;
    }

    public void setLoaded() {
        isLoading = false;
    }

    @Override
    public int getItemCount() {
        return messageList.size();

    }

    @Override
    public int getItemViewType(int position) {

        // Position 0 is kept for the load-more row whatever data sits there, so the element at
        // index 0 of messageList is never drawn as a message.
        if (position == 0) {
            return LOADING;

        } else {

            // For example, with current user id 7, a message whose userId is 7 uses
            // item_mine_message and any other id uses item_other_message.
            if (userPojo.getData().getId().equals(messageList.get(position).getUserId()))

                return MY_MESSAGE;

            else

                return OTHER_MESSAGE;
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (viewType == MY_MESSAGE) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_mine_message, parent, false);
            return new MessageHolder(view);
        } else
            if (viewType == OTHER_MESSAGE) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_other_message, parent, false);
            return new MessageHolder(view);
        } else {

                view = LayoutInflater.from(mContext).inflate(R.layout.item_progress, parent, false);
                return new LoadingHolder(view);
            }


    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof MessageHolder) {
            ModelMessage.DataBean pojoMessage = messageList.get(position);
            ((MessageHolder) holder).tv_userName.setText(pojoMessage.getFirstName() + " " + pojoMessage.getLastName());

            // Only the exact type "image" shows the picture view; any other type shows the text
            // view. Both branches set both visibilities because holders are reused between rows.
            if (pojoMessage.getType().equals("image")){
                ((MessageHolder) holder).ivImage.setVisibility(View.VISIBLE);
                ((MessageHolder) holder).tvMessage.setVisibility(View.GONE);

                // An image sent from this device holds a full file URI, which is loaded as it is.
                if (Uri.parse(pojoMessage.getMessage()).getScheme() != null){
                    Picasso.get().load(Uri.parse(pojoMessage.getMessage())).resize(500,500).into(((MessageHolder) holder).ivImage);
                }else{
                    // A message with no scheme, such as a bare file name, is treated as a server
                    // path and prefixed with AppConfig.APP_CHAT_IMAGE. Both branches resize the
                    // image to 500 by 500 pixels before display.
                    Picasso.get().load(AppConfig.APP_CHAT_IMAGE+Uri.parse(pojoMessage.getMessage())).resize(500,500).into(((MessageHolder) holder).ivImage);
                }
            }else {
                ((MessageHolder) holder).ivImage.setVisibility(View.GONE);
                ((MessageHolder) holder).tvMessage.setVisibility(View.VISIBLE);
                ((MessageHolder) holder).tvMessage.setText(pojoMessage.getMessage());
            }

            ((MessageHolder) holder).tvTime.setText(messageList.get(position).getCreatedDate());

            // A click handler is attached only when the current user is a host (getIsHost equal to
            // "1") and the message comes from another user; own messages and non-hosts get none.
            if (!userPojo.getData().getId().equals(pojoMessage.getUserId()) && userPojo.getData().getIsHost().equals("1"))
                ((MessageHolder) holder).chatMessageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The message and position are read from the holder at click time, so they
                        // follow the row if items were inserted above it after binding.
                        if (deleteMessageListner != null)
                            deleteMessageListner.deleteMessageListner(messageList.get(holder.getAdapterPosition()), holder.getAdapterPosition());
                    }
                });

        } else if (holder instanceof LoadingHolder) {

            LoadingHolder loadingHolder = (LoadingHolder) holder;
            // While isLoading is true, the layout's default visibilities are left as they are;
            // otherwise the retry layout is shown and the spinner is hidden.
            if (!isLoading) {
                loadingHolder.mErrorLayout.setVisibility(View.VISIBLE);
                loadingHolder.mProgressBar.setVisibility(View.GONE);
            }

        }


    }

    /**
     * Holder for the load-more row at position 0; its click handler turns the retry layout into a
     * spinner and starts a load.
     */
    public class LoadingHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ProgressBar mProgressBar;
        private ImageButton mRetryBtn;
        private TextView mErrorTxt;
        private LinearLayout mErrorLayout;

        LoadingHolder(View itemView) {
            super(itemView);

            mProgressBar = itemView.findViewById(R.id.loadmore_progress);

            mErrorLayout = itemView.findViewById(R.id.tapToRelaod);
            mErrorLayout.setOnClickListener(this);


        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.tapToRelaod:
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoad();

                    }
                    // Setting the flag stops a rebind of this row from switching back to the retry
                    // layout until setLoaded is called.
                    isLoading = true;
                    mProgressBar.setVisibility(View.VISIBLE);
                    mErrorLayout.setVisibility(View.GONE);

                    break;
            }
        }
    }

    public class MessageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ChatMessageView chatMessageView;
        TextView tvMessage;
        TextView tvTime, tv_userName;
        ImageView ivImage;

        MessageHolder(View itemView) {
            super(itemView);
            chatMessageView = itemView.findViewById(R.id.chatMessageView);
            tvMessage = itemView.findViewById(R.id.tv_message);
            tvTime = itemView.findViewById(R.id.tv_time);
            ivImage = itemView.findViewById(R.id.iv_image);
            tv_userName = itemView.findViewById(R.id.tv_userName);
        }

        @Override
        public void onClick(View view) {

            switch (view.getId()) {

                case R.id.tapToRelaod:
                    break;
            }
        }
    }


    /**
     * Appends to the end of the list.
     */
    public void add(ModelMessage.DataBean modelMessage) {
        // Notifying only the new last index redraws one row instead of the whole list: a list of
        // size 5 after the add gives notifyItemInserted(4). Any exception is printed and dropped,
        // so the caller is not told of it.
        try {
            messageList.add(modelMessage);
            notifyItemInserted(messageList.size() - 1);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
