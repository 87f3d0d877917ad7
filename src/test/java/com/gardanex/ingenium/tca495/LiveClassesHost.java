package com.gardanex.ingenium.tca495;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardanex.ingenium.tca495.Activity.Introduction.ActivityLiveClasses;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Robolectric as the app's host, started by the README's command, not by a plain mvn test:
 * reads the file named by -Dinput (the signed-in teacher's Mydata entries, as sign-in writes them, and
 * the live classes as the API serves them), starts ActivityLiveClasses, prints each card's texts and
 * saves the screen as target/screen.png. The tests start the app through it too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveClassesHost {

    @Test
    public void run() throws Exception {
        JsonObject input = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(System.getProperty("input"))))).getAsJsonObject();
        ActivityLiveClasses activity = start(new Gson().fromJson(input.get("Mydata"), Map.class), input.get("live_classes").toString());
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            StringBuilder texts = new StringBuilder();
            collectTexts(card(activity, i), texts);
            System.out.println("card " + (i + 1) + ":" + texts);
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved as target/screen.png");
    }

    static ActivityLiveClasses start(Map<String, String> mydata, String liveClasses) {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences.Editor editor = app.getSharedPreferences("Mydata", Context.MODE_PRIVATE).edit();
        mydata.forEach(editor::putString);
        editor.commit();
        Intent intent = new Intent(app, ActivityLiveClasses.class).putExtra("live_classes", liveClasses);
        ActivityLiveClasses activity = Robolectric.buildActivity(ActivityLiveClasses.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    // A class as the API serves it, starting in startsIn seconds from the server's current time
    static String liveClass(int id, String type, long startsIn, String batches, String extra) {
        return "{\"stream_id\":" + id + ",\"stream_type\":\"" + type + "\",\"topic\":\"Topic " + id
                + "\",\"first_name\":\"Ada\",\"last_name\":\"Lovelace\",\"stream_start_time\":\"1800000000\",\"current_time\":"
                + (1800000000L - startsIn) + ",\"batch_array\":[" + batches + "]" + extra + "}";
    }

    static RecyclerView list(ActivityLiveClasses activity) {
        return (RecyclerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static View card(ActivityLiveClasses activity, int position) {
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    // Runs the main looper until the value is there: the API's answers arrive on it
    static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            if (result != null) return result;
            Thread.sleep(10);
        }
        throw new AssertionError("nothing arrived");
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.append(" | ").append(((TextView) view).getText().toString().replace('\n', ' '));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
