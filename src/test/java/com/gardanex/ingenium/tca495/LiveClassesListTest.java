package com.gardanex.ingenium.tca495;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.gardanex.ingenium.tca495.Activity.Introduction.ActivityLiveClasses;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LiveClassesListTest {

    @Test
    public void listsClassesThenPlatforms() {
        String json = "[{\"first_name\":\"Ada\",\"last_name\":\"Lovelace\",\"topic\":\"Algebra\",\"stream_id\":12,"
                + "\"stream_type\":\"jitsi\",\"stream_start_time\":\"1800000000\",\"current_time\":1799990000,"
                + "\"batch_array\":[\"B1\",\"B2\",\"B3\"]}]";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLiveClasses.class)
                .putExtra("live_classes", json);
        ActivityLiveClasses activity = Robolectric.buildActivity(ActivityLiveClasses.class, intent).setup().get();
        RecyclerView list = (RecyclerView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        View card = list.getChildAt(0);
        assertEquals("by Ada Lovelace", ((TextView) card.findViewById(R.id.tv_teacher_name)).getText().toString());
        assertEquals("with B1 and 2 others.", ((TextView) card.findViewById(R.id.tv_batches)).getText().toString());
        assertEquals(4, list.getAdapter().getItemCount());
    }
}
