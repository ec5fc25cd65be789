package app.screen;

import b3.q0_2;

import e2.m_2;

import game.board.BackgroundPicker;

import java.util.ArrayList;
import java.util.Calendar;

import v1.i_2;

import w1.e_2;

import x1.o_2;
import x1.p_2;

import x2.b_2;

import m3.FontManager;
import m3.Localization;
import m3.ServiceLocator;
import m3.SoundManager;

import levels.SaveData;

import o3.LionBanner;

import app.ui.UiFactory;

import screens.BaseStage;

import com.cyrira.jewelsancient2.JewelsApp;

public class LoadingScreen extends GameScreen {    
    private e_2 assetLoader;
    private boolean assetsQueued = false, started;
    private boolean showLucky = false;
	private boolean pendingReset = false;
	@SuppressWarnings("unused")
	private int frameCounter = 0;
	private ArrayList<b_2> pendingActions = new ArrayList<b_2>(5);  

    /**
     * All loading starts from the constructor, before the screen is shown.
     */
    public LoadingScreen() {
        this.scene =  new BaseStage();
        this.assetLoader = ((JewelsApp)i_2.a.n()).getAssetManager();
        this.started = false;
        this.showLucky = false;
        this.pendingReset = false;
        this.assetsQueued = false;
        initialize();
    }
	private void releaseResources() {
		if(scene != null) 
			scene.V();
		if(pendingActions != null)
			pendingActions.clear();
		
		((JewelsApp)i_2.a.n()).getAssetManager();
	}
    @Override 
    public void a(float delta) {
        // Cleared to white, unlike the black used by the other GameScreen subclasses.
        i_2.g.glClearColor(1, 1, 1, 1);
        i_2.g.glClear(16384);
                
        if (scene != null) {
	        scene.M();
	        scene.X();
        }        
                   
        if(assetLoader.e0()) {                                               
            // assetsQueued stops startGame() from firing before loadAssets() has queued every
            // file. started makes it fire only once.
            if(!this.started && assetsQueued) { 
                this.started = true;                
                SoundManager.getInstance().onAssetsLoaded();  
                startGame();
            }
        }
        
        // Exceptions from the sound call are ignored, so the frame always completes.
        try {
        	SoundManager.getInstance().playSound(SoundManager.SoundEvent.MakeSpecial);
        }
        catch (Exception e)
        {}
    }
    
    public void initialize() {           	    	
        assetLoader = ((JewelsApp)i_2.a.n()).getAssetManager();
        LionBanner.banners.clear();
        SoundManager.getInstance().init();        
        Localization.getInstance().init();
        FontManager.getInstance().init();

        String lang = SaveData.getString("CurrentLanguage");
        // Only a saved "en" is kept. Any other stored value is replaced by the platform language
        // code, and the result is saved.
        boolean resetLang = lang.equals("") || !lang.equals("en");
        if (!resetLang) {
      	  Localization.getInstance().setLanguage(lang);
        } else { 
            String countryCode=ServiceLocator.getInstance().getPlatform().getLanguageCode();        	
            Localization.getInstance().setLanguage(countryCode);      	
            SaveData.putString("CurrentLanguage",  Localization.getInstance().getLanguage());
            SaveData.flush();          
        }
        o_2.a_2 genericParameter=new o_2.a_2();
        
        assetLoader.X("sprite/win_congra.pak", m_2.class, genericParameter);
        // This must run before createSpriteFromPak below, which reads from win_congra.
        assetLoader.k();
        
        LionBanner titleSprite = UiFactory.createSpriteFromPak("win_congra", "win_congra");
        titleSprite.L0("Loading");
        titleSprite.n0(scene.g0()/2.0F, scene.d0()/2.0F);
        scene.P(titleSprite);
        
        SoundManager.getInstance().loadSounds();
        
        long lastRun = SaveData.getLong("LastDateRunGame", 0L);        
        // On the first run, store the current time and skip the lucky screen.
        if(lastRun == 0L) {        	        	
        	SaveData.putLong("LastDateRunGame", q0_2.a());
        	SaveData.flush();
        	showLucky = false;
        } else {
        	Calendar cal = Calendar.getInstance();
        	cal.setTimeInMillis(lastRun);         	
			
        	// 6 h × 3600 s × 1000 ms = 21,600,000 ms. The stored time moves only when the lucky
        	// screen is granted.
        	if(q0_2.a() > lastRun + 21600000L) { // 6 hours
        		SaveData.putLong("LastDateRunGame", q0_2.a());
        		SaveData.flush();
        		showLucky = true;
        	} 
        }
        // This depends on the language chosen above, so it has to stay after the language block.
        FontManager.getInstance().loadFonts(Localization.getInstance().getString("font_prefix"));
        loadAssets();        
    }
    
    public void loadAssets() {       
    	    
    	p_2.b_2 texParam=new p_2.b_2();
    	texParam.g=texParam.f=d2.m_2.b_2.Linear;
    	
    	o_2.a_2 genericParameter=new o_2.a_2();

        // UI Elements
        assetLoader.X("dialog_screen.pak", m_2.class, genericParameter);
        assetLoader.X("main_icon.pak", m_2.class, genericParameter);
        assetLoader.X("main_icon_pyramid.pak", m_2.class, genericParameter);
        // Queued only when initialize() has set showLucky, the same flag that sends startGame() to
        // the LUCKY screen.
        if (showLucky)
            assetLoader.X("lucky.pak", m_2.class, genericParameter);        
        assetLoader.X("backgrounds/home_bg.jpg", d2.m_2.class, texParam);
        assetLoader.X("backgrounds/level_bg.jpg", d2.m_2.class, texParam);
        assetLoader.X("backgrounds/home_bg_top.jpg", d2.m_2.class, texParam);
        assetLoader.X("backgrounds/pr_jewels.png", d2.m_2.class, texParam);
         
        assetLoader.X("play_screen.pak", m_2.class, genericParameter);
        assetLoader.X("main_icon_effect.pak", m_2.class, genericParameter);
        assetLoader.X("main_effect_sprite.pak", m_2.class, genericParameter);
        assetLoader.X("sprite/cloud.pak", m_2.class, genericParameter);
        assetLoader.X("level.pak", m_2.class, genericParameter);        
              
        String pak = "language_" + Localization.getInstance().getLanguage() + ".pak";
        // A language without its own pak falls back to language_en.pak.
        if (!UiFactory.assetExists(pak)) 
            pak = "language_en.pak";

        assetLoader.X(pak, m_2.class, genericParameter);
                 
        this.assetsQueued = true;
        
        BackgroundPicker.preload();       
    }  
    
    public void startGame()
    {
    	SaveData.setStage(2);
    	SaveData.resetProgress();    	

        // Progress is flushed before the screen switch and before releaseResources().
        SaveData.flush(); 
        if(showLucky) ServiceLocator.getInstance().showScreen(ServiceLocator.ScreenType.LUCKY);
        else ServiceLocator.getInstance().showScreen(ServiceLocator.ScreenType.LEVEL);
        releaseResources();
    }
}
