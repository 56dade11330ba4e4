/*
 * Ties a ShakeDetector to playback. initDetector fetches the vibrator and adds a listener; when
 * touch exploration is off, KEY_SHAKE is true and the position is above 1800, that listener
 * vibrates and skips to the next item. initDetector must run before startDetection, stopDetection
 * or vibrate, and the first two swallow any exception.
 */
package app.util;

import android.content.Context;
import android.os.Vibrator;

import com.wellelor.happyboy.receiver.TouchExplorationChangeReceiver;

public class ShakeFeedback {  
	
    private Context context;
    protected Vibrator vibrator;
    private ShakeDetector detector;
    
    
    public ShakeFeedback(Context context){
    	 this.context=context;
    }
    
    public void initDetector(){
    	initVibrator();
    	detector = new ShakeDetector(context);
    	detector.addListener(new ShakeDetector.ShakeListener() {
			
			@Override
			public void onShake() {
				if(TouchExplorationChangeReceiver.touchExplorationEnabled){
					return;
				}
				if(context.getSharedPreferences("KEY_SP", Context.MODE_PRIVATE).getBoolean("KEY_SHAKE", false)){
				if(PlaybackController.getInstance().getPosition()>1800){
				
				vibrate();
				skipToNext();
				}
				}
			}
		});
    	
    	
    }
    
    
    public void vibrate(){
        // The pattern is off 0 ms, on 100, off 100, on 3, and repeat index -1 plays it once.
        long pattern[] = {0,100,100,3};
        vibrator.vibrate(pattern,-1);
    	
 
    }
    
    
    
    private void initVibrator(){
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

    	
    }
    
    
    
    private void skipToNext(){
    	
    	PlaybackController.getInstance().playNext();

    	
 
    }
    
    public void startDetection() {
    	
        try {

            detector.start();

        } catch (Exception e) {

        }
    }

    public void stopDetection() {
        try{
            detector.stop();
        }catch (Exception e){

        }
    }
    
    
    
    
    
    
}
