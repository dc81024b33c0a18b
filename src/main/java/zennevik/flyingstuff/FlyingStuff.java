/*
 * Draws skin-supplied particle and ray images scattered over the view. onMeasure records the size;
 * onDraw places 20 particles and 18 rays once a height is known, loads both drawables from the
 * current day or night skin package until they are found, then draws every entry as a square at
 * its stored position. Each entry is an int row of x, y, size, vertical step and horizontal step.
 * A FlyingStuffHandler holding this view is created on CarHome's handler looper when the window
 * becomes visible, and is removed when it is hidden or the view detaches.
 */
package zennevik.flyingstuff;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import app.listener.ErrorReporter;

import java.util.ArrayList;
import java.util.Random;

import zennevik.carhome.CarHome;
import zennevik.carhome.carhomeskinpicker.SkinPicker;

public class FlyingStuff extends View {

    public Drawable particleDrawable = null;
    public Drawable rayDrawable = null;
    public Paint paint = null;
    public int viewWidth;
    public int viewHeight;

    /**
     * Rows of x, y, size, yMove and xMove; null until initParticles runs with a positive height.
     */
    public int[][] particles = null;
    public int[][] rays = null;
    public final Random random = new Random();
    public FlyingStuffHandler handler = null;

    public static final int defaultFlag ;

    public FlyingStuff(Context context) {
        super(context);
    }

    public FlyingStuff(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlyingStuff(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public final void initParticle(int index, boolean inScreen)
    {
        // Size is a multiple of 36, from 36 to 360 pixels.
        final int particleSize = (random.nextInt(10) + 1)*36;
        // x ranges from minus half the size upward, so an image can hang past the left edge;
        // viewWidth must be positive, since nextInt rejects 0.
        final int xPos = random.nextInt(this.viewWidth) - (particleSize/2); // allow wrap past left edge
        int temp = random.nextInt(10);
        final int yPos;
        if(inScreen){
            yPos = random.nextInt(this.viewHeight);
        }else{
        yPos = (random.nextInt(this.viewHeight));
        }
        // yMove is 1 to 5 and xMove is -1, 0 or 1.
        final int yMove  = random.nextInt(5)+1;
        final int xMove = random.nextInt(3) - (1);
        particles[index][0] = xPos;
        // An in-screen entry keeps the random y; otherwise it starts one size below the bottom,
        // e.g. height 800 and size 72 give y 872.
        if(inScreen) {
            particles[index][1] = yPos;
        }else{
            particles[index][1] = this.viewHeight+particleSize;
        }
        particles[index][2] = particleSize;
        particles[index][3] = yMove;
        particles[index][4] = xMove;
    }


    //Creates the particle and ray arrays and places them at random positions
    public final void initParticles()
    {
        // Nothing is created until onMeasure has recorded a positive height, so onDraw retries on
        // later frames.
        if (this.viewHeight > 0)
        {
            particles = new int[20][5];
            for(int i = 0; i < particles.length; i++)
            {
                initParticle(i,true);
            }


            rays = new int[18][5];
            for(int i = 0; i < rays.length; i++)
            {
                initRay(i,true);
            }
        }
    }

    public final void initRay(int index, boolean inScreen)
    {
        // Ray height is a multiple of 18, from 18 to 162.
        final int rayHeight = (random.nextInt(9) + 1)*18;
        final int xPos = random.nextInt(this.viewWidth) - (rayHeight/2); // allow wrap past left edge
        int temp = random.nextInt(10);
        final int yPos;
        if(inScreen){
            yPos = random.nextInt(this.viewHeight);
        }else{
            yPos = (random.nextInt(this.viewHeight));
        }
        final int yMove  = random.nextInt(5)+1;
        // random.nextInt(1) always returns 0, so xMove is always 1.
        final int xMove = random.nextInt(1) + 1;
        rays[index][0] = xPos;
        if(inScreen) {
            rays[index][1] = yPos;
        }else{
            // Off-screen rays start one height below the bottom edge, as particles do.
            rays[index][1] = this.viewHeight+rayHeight;
        }
        rays[index][2] = rayHeight;
        rays[index][3] = yMove;
        rays[index][4] = xMove;
    }

    /**
     * Picks the night or day skin package by CarHome.nightMode and looks up drawables named with
     * the stored subfolder prefix followed by "particle" and "ray"; the prefix comes from the
     * nightSkinKey or daySkinKey preference, with "dark_" as the day default.
     */
    public final void loadSkinResources()
    {
        try{
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(CarHome.skinColor);
            paint.setTextSize(24);

            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            ArrayList skins = SkinPicker.skinList;
            String skinSubFolder = prefs.getString("daySkinKey", "dark_");
            String nightSkinSubFolder = prefs.getString("nightSkinKey", "");

            Resources res;
            if(CarHome.nightMode){
                res = getContext().getPackageManager().getResourcesForApplication(CarHome.nightSkinPackage);
                // getIdentifier receives a fully qualified package:drawable/name string, so the
                // type and package arguments are null.
                particleDrawable = res.getDrawable(res.getIdentifier(CarHome.nightSkinPackage+":drawable/"+nightSkinSubFolder+"particle",null,null));
                rayDrawable = res.getDrawable(res.getIdentifier(CarHome.nightSkinPackage+":drawable/"+nightSkinSubFolder+"ray",null,null));
            }else {
                res = getContext().getPackageManager().getResourcesForApplication(CarHome.daySkinPackage);
                particleDrawable = res.getDrawable(res.getIdentifier(CarHome.daySkinPackage+":drawable/" + skinSubFolder + "particle",null,null));
                rayDrawable = res.getDrawable(res.getIdentifier(CarHome.daySkinPackage+":drawable/" + skinSubFolder + "ray",null,null));

            }

        }catch (Exception e)
        {
            // Any failure, such as a missing skin package or drawable, only prints the trace;
            // onDraw tries again on its next call because a drawable is still null.
            e.printStackTrace();
        }

    }



    @Override
    public final void onDetachedFromWindow(){
        if(this.handler !=null)
        {
            // Clearing all queued messages before dropping the handler keeps ticks from reaching a
            // detached view.
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        super.onDetachedFromWindow();
    }


    @Override
    public final void onDraw(Canvas canvas) {

        if(particles == null)
        {
            // Placement is attempted on each draw until a positive height lets it succeed.
            initParticles();
        }

        // Both drawables must be loaded, and the particles placed once a height is known, before
        // anything is drawn; the first frames only load resources.
        if(particles != null && particleDrawable != null && rayDrawable != null)
        {

            for(int i =0; i < particles.length;i++) {
                // Each particle is drawn as a square whose side is its size, anchored at its x and
                // y.
                particleDrawable.setBounds(particles[i][0], particles[i][1], particles[i][0]+particles[i][2], particles[i][1]+particles[i][2]);
                particleDrawable.draw(canvas);
            }

            for(int i =0; i < rays.length;i++) {
                rayDrawable.setBounds(rays[i][0], rays[i][1], rays[i][0]+rays[i][2], rays[i][1]+rays[i][2]);
                rayDrawable.draw(canvas);
            }

        }else{
            // Runs on every frame until both drawables are loaded, and nothing is drawn on those
            // frames.
            loadSkinResources();
        }

        super.onDraw(canvas);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Width and height are taken straight from the measure specs, whatever their mode.
        viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    public final void onWindowVisibilityChanged(int visibility)
    {
        try {
            switch (visibility) {
                case View.VISIBLE:
                    // The context must be a CarHome; any other context makes the cast throw, which
                    // is caught and reported below.
                    if (((CarHome) this.getContext()).handler != null)
                    {
                        // A new handler is built on the CarHome handler's looper each time the
                        // window becomes visible, and its first tick comes one second later.
                        this.handler = new FlyingStuffHandler(((CarHome) this.getContext()).handler.getLooper(), this);
                        // The first tick arrives one second after the view becomes visible.
                        this.handler.sendEmptyMessageDelayed(FlyingStuffHandler.tickMessage, 1000);
                    }
                    break;
                // INVISIBLE and GONE both stop the ticks and drop the handler.
                default:
                    if (this.handler != null) {
                        this.handler.removeCallbacksAndMessages(null);
                        this.handler = null;
                    }
                    break;
            }
        } catch (Exception e) {
            // Errors go to ErrorReporter instead of leaving the view callback.
            ErrorReporter.getInstance().report(e);
        }
    }

    static {
        // defaultFlag is fixed at 0 here.
        defaultFlag = 0;
    }
}
