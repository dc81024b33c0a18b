/*
 * Shows either the current street and locality or the current media track on one or two text
 * lines, and can announce a new city with a bell, speech or both. refreshLocation reads static
 * state from MediaPlayerReceiver and LocationTask and chooses the text. It posts that text to the
 * UI thread only when it differs from the last text posted. setCityPref must be called before an
 * announcement can happen, because refreshLocation compares cityPref with fixed strings. A delayed
 * speech message still pending is dropped when the panel is detached.
 */
package android.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import app.carhome.support.SpeechAnnouncer;
import app.carhome.support.LocationTask;

import zennevik.carhome.CarHome;
import zennevik.carhome.R;
import zennevik.mediacontroller.MediaPlayerReceiver;

public class LocationPanel extends RelativeLayout {
    public static final int DEFAULT_TYPE = 0;
    public String cityPref;
    /**
     * Time of the last track change. For 10 seconds after it, the location text is held back.
     */
    public long mMediaUpdatedTime;
    /**
     * Last text posted to the views. Both start empty, so an all-empty first result is not posted.
     */
    public String lastTitle="";
    public String lastSubtitle="";
    public boolean hasTwoLines = false;
    public TextView location1;
    public TextView location2;
    public Message speechMessage;
    /**
     * Maps a city name to the time in milliseconds when it was last announced.
     */
    public final HashMap lastSpokenTimes = new HashMap();
    public CitySpeechHandler speechHandler = null;

    /**
     * Carries one title/subtitle pair to the UI thread. The second line is written only when the
     * layout has one.
     */
    class LocationUpdateTask
            implements Runnable {

        private final String title;
        private final String subtitle;

        LocationUpdateTask( String title, String subtitle ) {
            this.title=title;
            this.subtitle=subtitle;
        }

        @Override
        public void run() {
            location1.setText( title );
            if(hasTwoLines)
                location2.setText( subtitle );
        }
    }



    /**
     * Only the two-argument constructor inflates the layout and finds the text views.
     */
    public LocationPanel(Context context) {
        super(context);
    }

    public LocationPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d("CarHome","LocationPanel ()");
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.location, this, true);

        findViewById(R.id.locationPanel).setOnClickListener(new LocationPanelClickListener(this));
        location1 = (TextView) findViewById(R.id.location1);
        location1.setTextColor(Color.WHITE);
        location1.setText(R.string.findingLocation);
        location2 = (TextView) findViewById(R.id.location2);
        // The inflated layout may lack location2. hasTwoLines records whether it was found and
        // decides how text is split later.
        if(location2!=null) {
            location2.setTextColor(Color.WHITE);
            hasTwoLines = true;
        }
        else
            hasTwoLines = false;
    }

    @SuppressWarnings("UnusedDeclaration")
    public LocationPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public final void onDetachedFromWindow() {
        // Removes the delayed speech message so it does not fire after the panel is gone.
        if(speechHandler!=null)
            speechHandler.removeCallbacksAndMessages(null);

        super.onDetachedFromWindow();
    }

    public final void refreshLocation() {
        String newTitle = "";
        String newSubtitle = "";

        // A new track takes priority over location. changed is cleared below, so each track change
        // is handled once.
        if( CarHome.showMediaInfo && MediaPlayerReceiver.changed ) {
            Log.d("Media", "New Track");
            if( location2!=null ) {
                newTitle = MediaPlayerReceiver.track;
                newSubtitle = MediaPlayerReceiver.artist;
                Log.d("Media", "location1 set: " + MediaPlayerReceiver.track);
            }  else {
                newTitle = MediaPlayerReceiver.artist + " " + MediaPlayerReceiver.track;
            }
            Log.d("media",MediaPlayerReceiver.track);
            mMediaUpdatedTime = System.currentTimeMillis();
            MediaPlayerReceiver.changed = false;
        } else {
            // For 10 seconds after a track change the location is not shown and the track stays.
            if( mMediaUpdatedTime > (System.currentTimeMillis() - 10000) ) {
                Log.d("media","mediaUpdatedTime > current time");
                newTitle = lastTitle;
                newSubtitle = lastSubtitle;
            } else {
                // Announcements run only when the task reports an address change with a non-empty
                // locality. addressChanged is not cleared here, so later calls can announce again
                // once the per-city minute has passed.
                if ( LocationTask.addressChanged && !LocationTask.locality.equals("") ) {
                    String compareCityToSpeak = LocationTask.city;
                    long tooOldTime = System.currentTimeMillis() - (1000 * 60);
                    // Announce the same city at most once a minute
                    boolean announce = true;
                    // Example: a city announced at t = 0 is skipped at t = 50 s. At t = 61 s its
                    // stored time is older than tooOldTime, so it is announced again and the time
                    // is refreshed.
                    if ( lastSpokenTimes.containsKey(compareCityToSpeak) ) {
                        if ( tooOldTime > (Long) lastSpokenTimes.get(compareCityToSpeak) ) {
                            lastSpokenTimes.put(compareCityToSpeak, System.currentTimeMillis());
                        } else {
                            announce = false;
                        }
                    } else {
                        lastSpokenTimes.put(compareCityToSpeak, System.currentTimeMillis());
                    }
                    if (announce) {
                        // Casts the context to the CarHome activity to reach its speech announcer.
                        SpeechAnnouncer speaker = ((CarHome) getContext()).messenger;
                        if (cityPref.equals("Bell")) {
                            if (speaker.soundPool != null)
                                speaker.soundPool.play(speaker.streamId, 1, 1, 0, 0, 1);
                        } else if (cityPref.equals("Bell and Speech")) {
                            if (speaker.soundPool != null)
                                speaker.soundPool.play(speaker.streamId, 1, 1, 0, 0, 1);
                            // For bell and speech, the spoken part is sent through a new handler
                            // after a 1-second delay. The handler field is replaced on each such
                            // announcement.
                            this.speechMessage= Message.obtain();
                            speechMessage.what = 5555;
                            speechHandler = new CitySpeechHandler(this);
                            speechHandler.sendMessageDelayed(speechMessage, 1000);

                        } else if (cityPref.equals("Speech")) {
                            speaker.speak(String.format(getResources().getString(R.string.near), LocationTask.city));
                        }
                    }
                }

                // With two lines: street, then locality. With one line: "street, locality", or
                // just the locality when the street is empty.
                if ( hasTwoLines ) {
                    newTitle = LocationTask.thoroughfare;
                    newSubtitle = LocationTask.locality;
                }  else {
                    if (LocationTask.thoroughfare.equals("")) {
                        newTitle = LocationTask.locality;
                    } else {
                        newTitle = LocationTask.thoroughfare + ", " + LocationTask.locality;
                    }
                }
            }


        }

        // Nothing is posted when neither line changed.
        if ( newTitle.equals(lastTitle) && newSubtitle.equals(lastSubtitle) )
            return;
        lastTitle = newTitle;
        lastSubtitle = newSubtitle;

        ( (CarHome) getContext() ).runOnUiThread( new LocationUpdateTask(newTitle, newSubtitle) );
    }



    public void setColor(int color) {
        location1.setTextColor(color);
        if(location2!=null)
            location2.setTextColor(color);
    }

    public void setCityPref( String pref ) {
        cityPref = pref;
    }


}
