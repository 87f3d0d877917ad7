/*
 * Shows a list of scheduled live classes followed by one card per enabled live platform, and lets
 * the user start or delete a class from its row. The constructor appends the platform entries to
 * the end of the caller's list and counts them, and onBindViewHolder uses that count to pick which
 * card a row shows. Deleting a class removes it from that same list. Starting a class branches on
 * its stream_type: "jitsi" and "big_blue_button" ask the backend for a join address and open an
 * in-app screen, while "zoom" and "meet" first collect a meeting code in a dialog, report it to
 * the backend, then open an external link. User fields and the API client are filled in
 * onCreateViewHolder, so startStream depends on at least one holder having been created.
 */
package com.gardanex.ingenium.tca495.Adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.gardanex.ingenium.tca495.Activity.Backend.ApiService;
import com.gardanex.ingenium.tca495.Activity.Backend.RetroClient;
import com.gardanex.ingenium.tca495.Activity.Introduction.ActivityBBBStream;
import com.gardanex.ingenium.tca495.Activity.Introduction.ActivityLiveStream;
import com.gardanex.ingenium.tca495.Activity.Introduction.BaseActivity;
import com.gardanex.ingenium.tca495.Activity.Model.SignUpAfterOtpResponse;
import com.gardanex.ingenium.tca495.Helper.Utility;
import com.gardanex.ingenium.tca495.Model.response.MeetResponse;
import com.gardanex.ingenium.tca495.Model.response.ZoomMeetingResponse;
import com.gardanex.ingenium.tca495.R;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.webrtc.ContextUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdapterLiveClassesNew extends RecyclerView.Adapter<AdapterLiveClassesNew.IndexViewHolder> {

    /**
     * Used both as a plain Context and, in onBindViewHolder, cast to BaseActivity, so the adapter
     * must be built with a BaseActivity.
     */
    Context context;
    /**
     * Written in startStream just before the "jitsi" request and read again in its callback to
     * build the intent, so it holds the room of the most recent start.
     */
    String roomName;
    /**
     * The same list object the caller passed in, not a copy: the constructor appends platform
     * entries to it and deleteStream removes rows from it, and the caller sees both changes.
     */
    ArrayList<Map> video_array;
    /**
     * Filled from "Mydata" in onCreateViewHolder, with each key name as its own default, so a
     * missing value shows up as the literal key text (for example "first_name").
     */
    String client_user_id, client_client_id, first_name, last_name, contact;
    /**
     * A single dialog shared by every request this adapter makes; onCreateViewHolder replaces it
     * each time a holder is created.
     */
    ProgressDialog progressDialog;
    RetroClient retroClient;
    ApiService apiService;
    SharedPreferences sharedPreferences;
    /**
     * How many platform entries sit at the end of video_array; rows at or past size minus this
     * count are drawn as platform cards.
     */
    int allowedLivePlatform = 0;

    /**
     * Builds the platform entries once, so enabling or disabling a platform in preferences only
     * takes effect when a new adapter is created.
     */
    public AdapterLiveClassesNew(Context context, ArrayList<Map> itemdata) {
        this.context = context;
        this.video_array = itemdata;

        sharedPreferences = context.getSharedPreferences("Mydata", Context.MODE_PRIVATE);
        // Flags are stored as strings and compared case-insensitively against "true"; alpha, beta
        // and zoom default to shown, meet to hidden.
        String alpha = sharedPreferences.getString("alpha", "true");
        String beta = sharedPreferences.getString("beta", "true");
        String zoom = sharedPreferences.getString("zoom", "true");
        String meet = sharedPreferences.getString("meet", "false");

        // Adding platforms
        Map alphamap = new HashMap<>();
        alphamap.put("id", "alpha");
        alphamap.put("name", "Alpha Live");
        alphamap.put("description", "Free unlimited live classes with recording, screen sharing & OBS compatibility.");
        alphamap.put("color", ContextCompat.getColor(context, R.color.alpha));
        alphamap.put("image", ContextCompat.getDrawable(context, R.drawable.alpha));

        Map betamap = new HashMap<>();
        betamap.put("id", "beta");
        betamap.put("name", "Beta Live");
        betamap.put("description", "Free unlimited live classes with recording, screen sharing & OBS compatibility.");
        betamap.put("color", ContextCompat.getColor(context, R.color.beta));
        betamap.put("image", ContextCompat.getDrawable(context, R.drawable.beta));

        Map zoommap = new HashMap<>();
        zoommap.put("id", "zoom");
        zoommap.put("name", "Zoom Live");
        zoommap.put("description", "Start ZOOM classes right from your own app. No need to share link, users can join directly.");
        zoommap.put("color", ContextCompat.getColor(context, R.color.zoom));
        zoommap.put("image", ContextCompat.getDrawable(context, R.drawable.zoom));

        Map meetmap = new HashMap<>();
        meetmap.put("id", "meet");
        meetmap.put("name", "Google meet");
        meetmap.put("description", "Here you can find all the stuffs pre-loaded for you from Ingenium.");
        meetmap.put("color", ContextCompat.getColor(context, R.color.meet));
        meetmap.put("image", ContextCompat.getDrawable(context, R.drawable.meet));

        // The order of these four checks fixes the order of the platform cards at the bottom of
        // the list.
        if(alpha.equalsIgnoreCase("true")) {
            // Appending after the caller's rows keeps every platform entry at the tail, which is
            // what the position test in onBindViewHolder assumes; with three classes and three
            // enabled platforms, positions 3 to 5 become platform cards.
            video_array.add(alphamap);
            allowedLivePlatform++;
        }

        if(beta.equalsIgnoreCase("true")) {
            video_array.add(betamap);
            allowedLivePlatform++;
        }

        if(zoom.equalsIgnoreCase("true")) {
            video_array.add(zoommap);
            allowedLivePlatform++;
        }

        if(meet.equalsIgnoreCase("true")) {
            video_array.add(meetmap);
            allowedLivePlatform++;
        }


        inflater = LayoutInflater.from(context);
    }

    /**
     * Set at the end of the constructor from the same context and reused for every row.
     */
    private LayoutInflater inflater;

    @Override
    public IndexViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout holds both the class card and the platform card; binding hides whichever one
        // the row does not need.
        View view = inflater.inflate(R.layout.card_view_live_class, parent, false);
        IndexViewHolder vh = new IndexViewHolder(view);
        sharedPreferences = context.getSharedPreferences("Mydata", Context.MODE_PRIVATE);
        client_user_id = sharedPreferences.getString("client_user_id",
                "client_user_id");
        client_client_id = sharedPreferences.getString("client_client_id",
                "client_client_id");
        first_name = sharedPreferences.getString("first_name",
                "first_name");
        last_name = sharedPreferences.getString("last_name",
                "last_name");
        contact = sharedPreferences.getString("contact",
                "contact");


        // Fresh API client and progress dialog for every holder created; all rows share whichever
        // ones were set last.
        retroClient = new RetroClient();
        apiService = retroClient.getApiService(context);

        progressDialog = new ProgressDialog(context);

        return vh;
    }


    @Override
    public void onBindViewHolder(final IndexViewHolder holder, final int position) {
        // Each row is a raw Map; class rows carry keys such as "stream_start_time",
        // "current_time", "batch_array", "stream_type" and "stream_id", platform rows carry
        // "name", "description", "color" and "image".
        Map data = video_array.get(position);


        // Example: 5 entries with 2 platforms gives 5 - 2 = 3, so positions 3 and 4 show platform
        // cards and 0 to 2 show classes. Deleting a class shrinks the size but keeps the platforms
        // at the tail, so the test still holds.
        if(position >= video_array.size() - allowedLivePlatform) {
            holder.cv_live_class.setVisibility(View.GONE);
            holder.cv_live_platform.setVisibility(View.VISIBLE);

            holder.tv_platform_name.setText((String) data.get("name"));
            holder.tv_platform_description.setText((String) data.get("description"));

            // The color was stored as the resolved int from ContextCompat.getColor, so it can be
            // unboxed here directly.
            holder.tv_platform_name.setTextColor((Integer) data.get("color"));
            holder.tv_platform_description.setTextColor((Integer) data.get("color"));

            holder.iv_platform_image.setImageDrawable((Drawable) data.get("image"));


            holder.cv_live_platform.setOnClickListener(v -> {
                Toast.makeText(context, "mmm", Toast.LENGTH_SHORT).show();
            });

        }else{
            holder.cv_live_class.setVisibility(View.VISIBLE);
            holder.cv_live_platform.setVisibility(View.GONE);

            holder.tv_teacher_name.setText("by "+data.get("first_name")+" "+
                    data.get("last_name"));
            holder.tv_topic.setText((String) data.get("topic"));

            // stream_start_time must be present and numeric; requireNonNull throws at once if the
            // key is missing.
            Double start_time = Double.parseDouble((String) Objects.requireNonNull(data.get("stream_start_time")));

            // The start time and current time are taken as seconds, since the thresholds below
            // compare against 900 (15 minutes) and 86400 (one day), and the timers multiply the
            // difference by 1000 to get milliseconds.
            Double current_time = (Double) data.get("current_time");
            // The same start value is parsed again as a long for the BaseActivity date and time
            // formatters.
            String date = ((BaseActivity) context).getDateOnly(Long.parseLong((String) data.get("stream_start_time")));
            String time = ((BaseActivity) context).getTimeOnly(Long.parseLong((String) data.get("stream_start_time")));
            holder.tv_time.setText("Starts @ " + time + " on " + date);
            // Both helpers get the seconds left until start; a negative value means the start time
            // has already passed.
            setStartVisibility(holder, start_time - current_time);

            showTimerIfNeeded(holder, start_time - current_time);
            // batch_array must be present, since its size is read right away. With zero batches
            // the text is left unchanged.
            ArrayList<String> batch_array = (ArrayList) data.get("batch_array");
            int batch_count = batch_array.size();
            if (batch_count == 1) {
                holder.tv_batches.setText("with " + batch_array.get(0));
            } else if (batch_count >= 2) {
                // Example: batches ["A", "B", "C"] give "with A and 2 others.", the first name
                // followed by the count of the rest.
                holder.tv_batches.setText("with " + batch_array.get(0) + " and " + (batch_count - 1) + " others.");
                holder.tv_batches.setOnClickListener(v -> {});
            }

            holder.iv_delete.setOnClickListener(v -> {
                // The row's own Map is passed so that deleteStream can remove that exact entry
                // from the list once the server confirms.
                deleteStream(data);
            });

            holder.tv_start_now.setOnClickListener(view -> {
                startStream(data);
            });
        }
    }

    /**
     * Holds the views of both cards from the shared layout, plus the countdown started for this
     * row so that onViewRecycled can cancel it.
     */
    public class IndexViewHolder extends RecyclerView.ViewHolder {
        TextView tv_teacher_name;
        TextView tv_batches;
        TextView tv_topic;
        TextView tv_time;
        TextView tv_start_now;
        TextView tv_rejoin;
        TextView tv_timer;
        ImageView iv_delete;
        ImageView iv_feature;
        CardView cv_live_platform;
        CardView cv_live_class;

        // Card view for live platform
        TextView tv_platform_name;
        TextView tv_platform_description;
        ImageView iv_platform_image;
        /**
         * Set by showTimerIfNeeded only when a countdown is started; it stays null for rows that
         * never had one.
         */
        CountDownTimer timer;

        public IndexViewHolder(View itemView) {
            super(itemView);
            tv_teacher_name = itemView.findViewById(R.id.tv_teacher_name);
            tv_batches = itemView.findViewById(R.id.tv_batches);
            tv_topic =  itemView.findViewById(R.id.tv_topic);
            tv_time =  itemView.findViewById(R.id.tv_time);
            tv_start_now =  itemView.findViewById(R.id.tv_start_now);
            tv_rejoin =  itemView.findViewById(R.id.tv_rejoin);
            tv_timer =  itemView.findViewById(R.id.tv_timer);
            iv_delete =  itemView.findViewById(R.id.iv_delete);
            iv_feature =  itemView.findViewById(R.id.iv_feature);
            cv_live_platform =  itemView.findViewById(R.id.cv_live_platform);
            cv_live_class =  itemView.findViewById(R.id.cv_live_class);
            tv_platform_name =  itemView.findViewById(R.id.tv_platform_name);
            tv_platform_description =  itemView.findViewById(R.id.tv_platform_description);
            iv_platform_image =  itemView.findViewById(R.id.iv_platform_image);


        }
    }

    /**
     * The progress dialog is shown before the network check, so every branch below dismisses it,
     * including the offline one.
     */
    public void deleteStream(Map data) {
        progressDialog.setMessage("Deleting stream...");
        progressDialog.show();

        ApiService apiService = new RetroClient().getApiService(context);

        if (Utility.isNetworkConnectedSimple(context)) {

            // stream_type is sent with the id so the server can tell which kind of stream to
            // delete.
            String streamType = (String) data.get("stream_type");

            // String.valueOf accepts a stream_id stored as either a number or a string.
            String stream_id = String.valueOf(data.get("stream_id"));
            Call<SignUpAfterOtpResponse> call = apiService.deleteLiveStreamLatest(stream_id, streamType);
            call.enqueue(new Callback<SignUpAfterOtpResponse>() {
                @Override
                public void onResponse(Call<SignUpAfterOtpResponse> call, Response<SignUpAfterOtpResponse> response) {

                    if (response.isSuccessful() && response.body() != null && response.body().getSuccess() == 1) {
                        Toast.makeText(context, "Live stream deleted.", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        // Removes the first entry equal to this Map; HashMap equality compares
                        // contents, so rows with identical data match each other. A full refresh
                        // then redraws every row, which also rebinds the platform cards.
                        video_array.remove(data);
                        notifyDataSetChanged();
                    } else {
                        Utility.showToast(context, context.getResources().getString(R.string.generic_failure_msg));
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Call<SignUpAfterOtpResponse> call, Throwable t) {
                    t.printStackTrace();
                    Utility.showToast(context, context.getResources().getString(R.string.generic_failure_msg));
                    progressDialog.dismiss();
                }
            });
        } else {
            Utility.showToast(context, context.getResources().getString(R.string.network_error_generic_msg));
            progressDialog.dismiss();
        }
    }

    // A row's timer stops when its view is recycled for another row, or the list lets go of it
    @Override
    public void onViewRecycled(IndexViewHolder holder) {
        // Without this cancel, a timer started for an earlier row would keep writing to the timer
        // text of whatever row this holder shows next.
        if (holder.timer != null) holder.timer.cancel();
    }

    @Override
    public int getItemCount() {
        return video_array.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position reports its own view type, so RecyclerView only reuses a holder for the
        // same position and never mixes a platform card with a class card.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids change whenever a row is removed above.
        return position;
    }


    // The "start now" button replaces the start time once less than 15 minutes remain
    private void setStartVisibility(IndexViewHolder holder, Double time){
        // Exactly 900 seconds counts as inside the window, so "start now" appears at the 15-minute
        // mark.
        if(time>900){
            holder.tv_time.setVisibility(View.VISIBLE);
            holder.tv_start_now.setVisibility(View.GONE);
        }else{
            holder.tv_time.setVisibility(View.GONE);
            holder.tv_start_now.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Picks a countdown style from the seconds left. From 900 to 86400 (exclusive) it counts hours
     * and minutes; from 0 to 900 (exclusive) minutes and seconds; below 0 it shows a waiting
     * label. Everything else (one day or more, exactly 900 or exactly 0) hides the timer and shows
     * the live-class icon.
     */
    private void showTimerIfNeeded(IndexViewHolder holder, Double time) {
        if (time < 86400 && time > 900) {
            holder.tv_timer.setVisibility(View.VISIBLE);
            // The cast truncates the fractional seconds before scaling, so 1234.7 seconds becomes
            // 1234000 ms.
            holder.timer = setCountdownTimerHourAndMinute((long) (time.doubleValue()) * 1000L, holder.tv_timer, holder.tv_time,holder.tv_start_now);
            holder.iv_feature.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_smartwatch1));
        }
        else if (time < 900 && time > 0) {
            holder.tv_timer.setVisibility(View.VISIBLE);
            holder.timer = setCountdownTimerMinuteAndSeconds((long) (time.doubleValue()) * 1000L, holder.tv_timer);
            holder.iv_feature.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_smartwatch1));
        }
        else if (time < 0) {
            holder.tv_timer.setVisibility(View.VISIBLE);
            // No timer is started for a passed start time, so holder.timer keeps whatever value it
            // had before.
            holder.tv_timer.setText("Waiting\nto start...");
            holder.tv_timer.setTextSize(10);
            holder.iv_feature.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_smartwatch1));
        } else {
            holder.tv_timer.setVisibility(View.GONE);
            holder.iv_feature.setImageDrawable(context.getResources().getDrawable(R.drawable.live_class));
        }
    }


    /**
     * Dispatches on stream_type; types other than the four handled here do nothing, and a missing
     * stream_type throws at the first comparison.
     */
    public void startStream(Map data) {

        String streamType = (String) data.get("stream_type");

        if (streamType.equalsIgnoreCase("jitsi")) {
            progressDialog.setMessage("Starting live stream...");
            progressDialog.show();

            // The room name is epoch seconds followed by the client id and user id with their dots
            // removed; for example 1000 seconds, client "a.b" and user "7" give "1000ab7".
            roomName = Long.valueOf(System.currentTimeMillis() / 1000).toString() + client_client_id.replace(".", "") +
                    client_user_id.replace(".", "");

            String stream_id = String.valueOf(data.get("stream_id"));

            // Everything this call needs (apiService, the user fields) was filled in
            // onCreateViewHolder.
            apiService.startAlphaStream(roomName, stream_id, client_user_id, first_name + " " + last_name, contact, client_client_id)
                    .enqueue(new Callback<SignUpAfterOtpResponse>() {

                        @Override
                        public void onResponse(final Call<SignUpAfterOtpResponse> call, Response<SignUpAfterOtpResponse> response) {
                            // Dismissed first so that the dialog closes on both the success and
                            // failure paths of this callback.
                            progressDialog.dismiss();
                            if (response.isSuccessful() && response.body() != null && response.body().getSuccess() == 1) {
                                Toast.makeText(context, "Stream started successfully", Toast.LENGTH_SHORT).show();


                                // The result map carries the server base URL, a "true"/"false"
                                // string saying whether token auth is on, and the token itself.
                                String server_url = (String) response.body().getResult().get("server_url");
                                String user_auth = (String) response.body().getResult().get("user_auth");
                                String jwt_token = (String) response.body().getResult().get("jwt_token");

                                Intent intent;
                                // The "alpha_method" preference selects the native screen when it
                                // equals "sdk"; any other value, including the default (the key
                                // name itself), falls back to the web view screen.
                                if(sharedPreferences.getString("alpha_method", "alpha_method").equalsIgnoreCase("sdk")){
                                    intent = new Intent(context, ActivityLiveStream.class);
                                    intent.putExtra("roomName", roomName);
                                    intent.putExtra("serverUrl", server_url);
                                    intent.putExtra("userType","Teacher");
                                    intent.putExtra("user_auth",user_auth);
                                    // The token is only passed on when the server says
                                    // authentication is enabled.
                                    if(user_auth.equalsIgnoreCase("true")) intent.putExtra("token", jwt_token);
                                }else{
                                    String jitsiWebUrl;
                                    intent = new Intent(context, ActivityBBBStream.class);
                                    // With authentication the token goes in the query string.
                                    // Without it the display name and the room settings go in the
                                    // URL fragment, so they are read by the page rather than sent
                                    // to the server.
                                    if(user_auth.equalsIgnoreCase("true")){
                                        jitsiWebUrl = server_url+"/"+roomName+"?jwt="+jwt_token;
                                    }
                                    else{
                                        jitsiWebUrl = server_url+"/"+roomName+"#userInfo.displayName=\""+first_name+" "+last_name+"\"&config.remoteVideoMenu.disableKick=true&config.disableDeepLinking=true&config.prejoinPageEnabled=false";

                                    }
                                    // The "type" extra tells ActivityBBBStream which kind of
                                    // address it is loading; the "big_blue_button" branch passes
                                    // "bbb" to the same screen.
                                    intent.putExtra("type", "jitsi");
                                    intent.putExtra("serverUrl", jitsiWebUrl);
                                }
                                context.startActivity(intent);
                            } else {
                                // The application context from ContextUtils is used for this toast
                                // instead of the adapter's context.
                                Toast.makeText(ContextUtils.getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                            }


                        }


                        @Override
                        public void onFailure(Call<SignUpAfterOtpResponse> call, Throwable t) {
                            progressDialog.dismiss();
                            Toast.makeText(ContextUtils.getApplicationContext(), "API Failure", Toast.LENGTH_SHORT).show();
                        }
                    });

        } else if (streamType.equalsIgnoreCase("big_blue_button")) {

            progressDialog.setMessage("Starting live stream...");
            progressDialog.show();
            String stream_id = String.valueOf(data.get("stream_id"));
            Call<SignUpAfterOtpResponse> call = apiService.startBetaStream(stream_id, client_user_id, first_name + " " + last_name, client_client_id);
            call.enqueue(new Callback<SignUpAfterOtpResponse>() {
                @Override
                public void onResponse(Call<SignUpAfterOtpResponse> call, Response<SignUpAfterOtpResponse> response) {
                    progressDialog.dismiss();
                    // A response that is not successful or has no body is treated as a success
                    // value of 0, so it falls through to the error toast.
                    Double success = response.isSuccessful() && response.body() != null ? response.body().getSuccess() : Double.valueOf(0);
                    String server_url;

                    if (success == 1) {
                        // The server builds and signs the join address, so that its secret stays there
                        server_url = (String) response.body().getResult().get("join_url");
                        Intent intent = new Intent(context, ActivityBBBStream.class);
                        intent.putExtra("serverUrl", server_url);
                        intent.putExtra("type", "bbb");
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(ContextUtils.getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(Call<SignUpAfterOtpResponse> call, Throwable t) {
                    progressDialog.dismiss();
                    Toast.makeText(ContextUtils.getApplicationContext(), "API Failure", Toast.LENGTH_SHORT).show();
                }
            });
        } else if (streamType.equalsIgnoreCase("zoom")) {
            // "zoom" and "meet" do not call the backend directly; they first open a dialog to
            // collect the meeting details.
            openZoomDialog(data);
        } else if (streamType.equalsIgnoreCase("meet")) {
            openGoogleMeetDialog(data);
        }
    }

    /**
     * Pre-fills the dialog from the row's stored meeting_id and password when they are non-empty.
     * Building the dialog is wrapped in a try block, so any exception here only logs a stack trace
     * and no dialog appears.
     */
    private void openZoomDialog(Map data) {

        String meeting_id = (String) data.get("meeting_id");
        String password = (String) data.get("password");

        try {
            final Dialog dialog = new Dialog(context, R.style.DialogCustomThemeNew);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_zoom);

            TextInputEditText etMeetingCode = dialog.findViewById(R.id.etMeetingCode);
            TextInputEditText etPassCode = dialog.findViewById(R.id.etPassCode);

            if (meeting_id != null && !meeting_id.equalsIgnoreCase("")) {
                etMeetingCode.setText(meeting_id);
            }
            if (password != null && !password.equalsIgnoreCase("")) {
                etPassCode.setText(password);
            }

            TextInputLayout ipPassCode = dialog.findViewById(R.id.ipPassCode);
            TextInputLayout ipMeetingCode = dialog.findViewById(R.id.ipMeetingCode);

            AppCompatTextView tvSubmit = dialog.findViewById(R.id.tvSubmit);
            AppCompatTextView tvCancel = dialog.findViewById(R.id.tvCancel);
            ProgressBar pbLoad = dialog.findViewById(R.id.pbLoad);

            // Typing in a field clears that field's "*required" error, so the message only stays
            // up until the user edits it.
            etMeetingCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    ipMeetingCode.setErrorEnabled(false);
                    ipMeetingCode.setError(null);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            etPassCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    ipPassCode.setErrorEnabled(false);
                    ipPassCode.setError(null);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            tvCancel.setOnClickListener(v -> {
                dialog.dismiss();
            });

            tvSubmit.setOnClickListener(v -> {

                // The meeting code is checked before the passcode, so only one error shows at a
                // time; both fields are required.
                if (etMeetingCode.getText().toString().length() == 0) {
                    ipMeetingCode.setErrorEnabled(true);
                    ipMeetingCode.setError("*required");
                } else if (etPassCode.getText().toString().length() == 0) {
                    ipPassCode.setErrorEnabled(true);
                    ipPassCode.setError("*required");
                } else {
                    // The dialog is closed before the request starts; the progress dialog covers
                    // the wait from here on.
                    dialog.dismiss();
                    saveZoomMeetingDetails(data, pbLoad, etMeetingCode.getText().toString(), etPassCode.getText().toString(), dialog);
                }
            });

            dialog.show();

            dialog.setOnDismissListener(dialog1 -> {

            });

            // Set after show; it still applies, so only the two buttons close the dialog.
            dialog.setCanceledOnTouchOutside(false);
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Sends the meeting id and passcode to the backend and, once it confirms, opens the join link
     * in whatever app handles it. The passed dialog is dismissed again on every path; calling
     * dismiss on a dialog that is already closed has no effect.
     */
    private void saveZoomMeetingDetails(Map data, ProgressBar pbLoad, String meetingId, String passCode, Dialog dialog) {

        if (Utility.isNetworkConnectedSimple(context)) {
            ApiService apiService = new RetroClient().getApiService(context);

            progressDialog.setMessage("Starting live stream...");
            progressDialog.show();
            String stream_id = String.valueOf(data.get("stream_id"));

            apiService.startZoomStream(stream_id, meetingId, passCode, client_user_id, first_name + " " + last_name, client_client_id).enqueue(new Callback<ZoomMeetingResponse>() {

                @Override
                public void onResponse(Call<ZoomMeetingResponse> call, Response<ZoomMeetingResponse> response) {
                    progressDialog.dismiss();
                    pbLoad.setVisibility(View.GONE);
                    dialog.dismiss();
                    if (response.isSuccessful() && response.body() != null) {
                        // A body whose success is anything other than 1 ends here without any
                        // message.
                        if (response.body().getSuccess().intValue() == 1) {
                            Toast.makeText(context, "Meeting added successfully", Toast.LENGTH_SHORT).show();
                            Uri uri = Uri.parse("https://zoom.us/j/" + meetingId + "?pwd=" + passCode);
                            Intent in = new Intent(Intent.ACTION_VIEW, uri);
                            context.startActivity(in);

                        }
                    } else {
                        Utility.showToast(context, "No Data Found");
                    }
                }

                @Override
                public void onFailure(Call<ZoomMeetingResponse> call, Throwable t) {
                    t.printStackTrace();
                    dialog.dismiss();
                    pbLoad.setVisibility(View.GONE);
                    progressDialog.dismiss();
                    Utility.showToast(context, context.getResources().getString(R.string.generic_failure_msg));
                }
            });
        } else {
            dialog.dismiss();
            Utility.showToast(context, context.getResources().getString(R.string.network_error_generic_msg));
        }
    }

    /**
     * Unlike the zoom dialog, this one asks only for a meeting code and stays open while the
     * request runs; saveGoogleMeetDetails closes it when the call ends.
     */
    private void openGoogleMeetDialog(Map data) {

        final Dialog dialog = new Dialog(context, R.style.DialogCustomThemeNew);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_meet);

        TextInputEditText etMeetingCode = dialog.findViewById(R.id.etMeetingCode);
        TextInputLayout ipMeetingCode = dialog.findViewById(R.id.ipMeetingCode);

        AppCompatTextView tvSubmit = dialog.findViewById(R.id.tvSubmit);
        AppCompatTextView tvCancel = dialog.findViewById(R.id.tvCancel);
        ProgressBar pbLoad = dialog.findViewById(R.id.pbLoad);


        etMeetingCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ipMeetingCode.setErrorEnabled(false);
                ipMeetingCode.setError(null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        tvCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });

        tvSubmit.setOnClickListener(v -> {

            if (etMeetingCode.getText().toString().length() == 0) {
                ipMeetingCode.setErrorEnabled(true);
                ipMeetingCode.setError("*required");
            } else {
                // The dialog is passed along so that the response callbacks can close it.
                saveGoogleMeetDetails(data, pbLoad, etMeetingCode.getText().toString(), dialog);
            }
        });


        dialog.show();

        dialog.setOnDismissListener(dialog1 -> {

        });

        dialog.setCanceledOnTouchOutside(false);


    }

    /**
     * Reduces a pasted link to its meeting code, sends it to the backend, then opens the meeting
     * page once the server confirms.
     */
    private void saveGoogleMeetDetails(Map data, ProgressBar pbLoad, String meetingId, Dialog dialog) {

        if (Utility.isNetworkConnectedSimple(context)) {
            // The dialog's own spinner shows progress here; this path does not use the shared
            // progress dialog.
            pbLoad.setVisibility(View.VISIBLE);
            ApiService apiService = new RetroClient().getApiService(context);

            if (meetingId.contains("meet.google.com/")) {
                meetingId = meetingId.substring(meetingId.lastIndexOf('/') + 1);
            }


            // meetingId is reassigned above, so it is not effectively final; this copy is what the
            // anonymous callback can capture.
            final String meeting_code = meetingId;
            String stream_id = String.valueOf(data.get("stream_id"));

            apiService.startGoogleStream(stream_id, meetingId, client_user_id, first_name + " " + last_name, client_client_id).enqueue(new Callback<MeetResponse>() {

                @Override
                public void onResponse(Call<MeetResponse> call, Response<MeetResponse> response) {
                    pbLoad.setVisibility(View.GONE);
                    dialog.dismiss();

                    if (response.isSuccessful() && response.body() != null) {
                        // As with zoom, a body whose success is anything other than 1 closes the
                        // dialog with no message.
                        if (response.body().getSuccess().intValue() == 1) {
                            Toast.makeText(context, "Meeting added successfully", Toast.LENGTH_SHORT).show();
                            Uri uri = Uri.parse("https://meet.google.com/" + meeting_code);
                            Intent in = new Intent(Intent.ACTION_VIEW, uri);
                            context.startActivity(in);

                        }
                    } else {
                        Utility.showToast(context, "No Data Found");
                    }
                }

                @Override
                public void onFailure(Call<MeetResponse> call, Throwable t) {
                    t.printStackTrace();
                    dialog.dismiss();
                    pbLoad.setVisibility(View.GONE);
                    Utility.showToast(context, context.getResources().getString(R.string.generic_failure_msg));
                }
            });
        } else {
            dialog.dismiss();
            Utility.showToast(context, context.getResources().getString(R.string.network_error_generic_msg));
        }
    }


    /**
     * Returns the SHA-1 digest of the message's ISO-8859-1 bytes as 40 lowercase hex characters.
     */
    public static String SHA1(String message) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        byte[] textBytes = message.getBytes("iso-8859-1");
        md.update(textBytes, 0, textBytes.length);
        byte[] sha1hash = md.digest();
        return convertToHex(sha1hash);
    }

    /**
     * Writes each byte as two lowercase hex digits, high half first.
     */
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte aData : data) {
            // The byte is sign-extended to an int before the shift, so the mask keeps only the
            // high four bits; for 0xAF this gives 0xA, written as "a".
            int halfbyte = (aData >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                // The second pass takes the low four bits, so 0xAF ends as "af".
                halfbyte = aData & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * Starts the countdown at once and returns it, so the caller can keep it and cancel it later.
     * It ticks every second and switches format as it crosses 15 minutes.
     */
    public CountDownTimer setCountdownTimerHourAndMinute(long time, TextView tv,TextView tv_time,TextView tv_start_now) {
        return new CountDownTimer(time, 1000) {
            public void onTick(long millisUntilFinished) {
                // Crossing 15 minutes during the countdown swaps the start time for the "start
                // now" button, the same rule setStartVisibility applies at bind time.
                if (millisUntilFinished < 15 * 60000) {
                    tv_time.setVisibility(View.GONE);
                    tv_start_now.setVisibility(View.VISIBLE);
                    String hms = String.format(Locale.getDefault(), "%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);
                    tv.setText(hms + "\nmin left");
                }
                else {
                    // Example: 9000000 ms is 2 hours and 150 minutes, and 150 % 60 is 30, so the
                    // label reads "02:30" with "hrs left". Inputs stay under one day, so hours %
                    // 60 leaves the hour count as it is.
                    String hms = String.format(Locale.getDefault(), "%02d:%02d",
                            TimeUnit.MILLISECONDS.toHours(millisUntilFinished) % 60,
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60);
                    tv.setText(hms + "\nhrs left");
                }
            }

            public void onFinish() {
                // When the countdown reaches zero the same waiting label as a passed start time is
                // shown.
                tv.setText("Waiting\nto start...");
                tv.setTextSize(10);
            }
        }.start();
    }

    /**
     * Used for starts less than 15 minutes away; for example 754000 ms shows as "12:34" with "min
     * left".
     */
    public CountDownTimer setCountdownTimerMinuteAndSeconds(long time, TextView tv) {
        return new CountDownTimer(time, 1000) {
            public void onTick(long millisUntilFinished) {

                String hms = String.format(Locale.getDefault(), "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);
                tv.setText(hms + "\nmin left");

            }

            public void onFinish() {
                tv.setText("Waiting\nto start...");
                tv.setTextSize(10);
            }
        }.start();
    }

    /**
     * Sends an attendance record for the stream without changing anything in the list. It reads
     * the user id and builds an API client in local variables, so it does not need
     * onCreateViewHolder to have run, and the response is ignored either way.
     */
    public void markLiveClassAttendance(String type, String stream_id) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Mydata", Context.MODE_PRIVATE);
        String client_user_id = sharedPreferences.getString("client_user_id", "client_user_id");

        RetroClient retroClient = new RetroClient();
        ApiService apiService = retroClient.getApiService(context);

        apiService.addLiveStreamAttendanceOfStudent(client_user_id, stream_id, type).enqueue(new Callback<SignUpAfterOtpResponse>() {
            @Override
            public void onResponse(Call<SignUpAfterOtpResponse> call, Response<SignUpAfterOtpResponse> response) {

            }

            @Override
            public void onFailure(Call<SignUpAfterOtpResponse> call, Throwable t) {

            }
        });
    }
}
