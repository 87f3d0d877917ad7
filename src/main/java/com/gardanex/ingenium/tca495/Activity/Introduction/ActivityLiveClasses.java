package com.gardanex.ingenium.tca495.Activity.Introduction;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardanex.ingenium.tca495.Adapter.AdapterLiveClassesNew;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.webrtc.ContextUtils;

import java.util.ArrayList;
import java.util.Map;

public class ActivityLiveClasses extends BaseActivity {

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContextUtils.initialize(getApplicationContext());

        // The classes as the API serves them: a JSON array, its numbers read as Double
        String json = getIntent().getStringExtra("live_classes");
        ArrayList<Map> liveClasses = json == null ? new ArrayList<>()
                : new Gson().fromJson(json, new TypeToken<ArrayList<Map>>() {}.getType());

        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new AdapterLiveClassesNew(this, liveClasses));
        setContentView(recyclerView);
    }

    // Letting go of the adapter recycles its rows, which stops their timers
    @Override
    protected void onDestroy() {
        recyclerView.setAdapter(null);
        super.onDestroy();
    }
}
