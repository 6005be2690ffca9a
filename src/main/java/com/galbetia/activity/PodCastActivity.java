/*
 * Shows the podcast list from the server in a vertical list with dividers, plus a back button and
 * header buttons for the cached twitter and donate links. onCreate must call initIds first: it
 * creates the TinyDB that the header listeners read and sets up the RecyclerView that the podcast
 * response fills. The list appears only when the response status equals the success code; on any
 * other status or on error it stays empty.
 */
package com.galbetia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbetia.R;
import com.galbetia.adapter.PodCastAdapter;
import com.galbetia.api.APIResponseListener;
import com.galbetia.api.RPC;
import com.galbetia.constant.AppConstant;
import com.galbetia.pojo.PodCastsPojo;
import com.galbetia.util.StaticUtils;
import com.galbetia.util.TinyDB;

public class PodCastActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    PodCastAdapter podCastAdapter;
    ImageView imgBack;
    TinyDB tinyDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pod_cast);
        initIds();
        initHeaderButtons();
        getPodCastList();

    }
    /**
     * Reads the links MainActivity cached from configuration, so these buttons depend on that
     * request having succeeded.
     */
    private void initHeaderButtons() {
        ImageView ivTwitter = findViewById(R.id.ic_twitter);
        ImageView btnDonate = findViewById(R.id.btn_donate);

        ivTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StaticUtils.openLink(PodCastActivity.this, tinyDB, "twitter_link");
            }
        });

        btnDonate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StaticUtils.openLink(PodCastActivity.this, tinyDB, "donate_link");
            }
        });
    }

    private void openLink(String link) {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(link)));
    }

    private void initIds() {
        // Built from the application context, so the TinyDB does not hold a reference to this
        // activity.
        tinyDB = new TinyDB(getApplicationContext());

        imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Behaves like the system back button and returns to the previous screen.
                onBackPressed();
            }
        });
        recyclerView = findViewById(R.id.recycler_podcast);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    private void getPodCastList() {
        RPC.requestPodcastList(new APIResponseListener() {
            @Override
            public void onSuccess(Object responseData) {
                PodCastsPojo podCastsPojo = (PodCastsPojo) responseData;
                // An adapter is attached only on success, so the RecyclerView has no adapter until
                // then.
                if (podCastsPojo.getStatus() == AppConstant.RESPONSE_CODE_SUCCESS) {
                    podCastAdapter = new PodCastAdapter(PodCastActivity.this, podCastsPojo.getData());
                    recyclerView.setAdapter(podCastAdapter);
                }
            }

            @Override
            public void onError(String errorMessage) {

            }
        });
    }
}
