/*
 * Startup screen. It sets up the sound, text and font managers and the language, shows a loading
 * animation, queues the game's textures and atlases on the shared AssetManager, and then moves on.
 * The constructor runs initialize. That method loads the title atlas at once, decides showLucky
 * from the last-run time, and calls loadAssets to queue the rest. Each render draws the stage and
 * polls the AssetManager. The first time it reports done after queuing, startGame saves the reset
 * progress, opens the LUCKY or LEVEL screen, and empties the stage.
 */
package app.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.TimeUtils;

import game.board.BackgroundPicker;

import java.util.ArrayList;
import java.util.Calendar;

import managers.FontManager;
import managers.Localization;
import managers.ServiceLocator;
import managers.SoundManager;

import levels.SaveData;

import sprites.LionBanner;

import app.ui.UiFactory;

import screens.BaseStage;

import com.cyrira.jewelsancient2.JewelsApp;

public class LoadingScreen extends GameScreen {    
    private AssetManager assetLoader;
    /**
     * render calls startGame only while started is false and assetsQueued is true, so the game
     * starts once, and only after loadAssets has queued its files.
     */
    private boolean assetsQueued = false, started;
    /**
     * Set in initialize. It decides both whether lucky.pak is queued and which screen startGame
     * opens.
     */
    private boolean showLucky = false;
	private boolean pendingReset = false;
	@SuppressWarnings("unused")
	private int frameCounter = 0;
	private ArrayList<Actor> pendingActors = new ArrayList<Actor>(5);  

    public LoadingScreen() {
        // The stage must exist before initialize, which reads its size and adds the title sprite
        // to it.
        this.scene =  new BaseStage();
        this.assetLoader = ((JewelsApp)Gdx.app.getApplicationListener()).getAssetManager();
        this.started = false;
        this.showLucky = false;
        this.pendingReset = false;
        this.assetsQueued = false;
        initialize();
    }
	/**
	 * Empties the stage's actors and the pendingActors list. Assets already loaded stay in the
	 * AssetManager.
	 */
	private void releaseResources() {
		if(scene != null) 
			scene.clear();
		if(pendingActors != null)
			pendingActors.clear();
		
		((JewelsApp)Gdx.app.getApplicationListener()).getAssetManager();
	}
    @Override 
    public void render(float delta) {
        // Clears to white, while GameScreen clears to black.
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
                
        if (scene != null) {
	        // Stage.act() with no argument takes its own frame time from Gdx.graphics, capped at
	        // 1/30 s, instead of using delta.
	        scene.act();
	        scene.draw();
        }        
                   
        // AssetManager.update() loads one step and returns true once nothing is left in the queue.
        // It keeps being polled every frame after the game has started.
        if(assetLoader.update()) {                                               
            if(!this.started && assetsQueued) { 
                this.started = true;                
                SoundManager.getInstance().onAssetsLoaded();  
                startGame();
            }
        }
        
        // This is requested on every rendered frame. Any exception from the sound manager is
        // discarded, so drawing and loading go on.
        try {
        	SoundManager.getInstance().play(SoundManager.SoundEvent.MakeSpecial);
        }
        catch (Exception e)
        {}
    }
    
    public void initialize() {           	    	
        assetLoader = ((JewelsApp)Gdx.app.getApplicationListener()).getAssetManager();
        LionBanner.banners.clear();
        SoundManager.getInstance().init();        
        Localization.getInstance().init();
        FontManager.getInstance().init();

        String lang = SaveData.getString("CurrentLanguage");
        // A saved language is kept. With none saved, the platform language code is taken, and the
        // result is saved.
        boolean resetLang = lang.equals("");
        if (!resetLang) {
      	  Localization.getInstance().setLanguage(lang);
        } else { 
            Localization.getInstance().setLanguage(ServiceLocator.getInstance().getPlatform().getLanguageCode());      	
            SaveData.putString("CurrentLanguage",  Localization.getInstance().getLanguageCode());
            SaveData.save();          
        }
        TextureAtlasLoader.TextureAtlasParameter genericParameter=new TextureAtlasLoader.TextureAtlasParameter();
        
        assetLoader.load("sprite/win_congra.pak", TextureAtlas.class, genericParameter);
        // finishLoading blocks until the queue is empty, so the win_congra atlas exists before
        // createSpriteFromPak uses it below.
        assetLoader.finishLoading();
        
        LionBanner titleSprite = UiFactory.createSpriteFromPak("win_congra", "win_congra");
        titleSprite.setAnimation("Loading");
        // Centres the sprite on the stage.
        titleSprite.setPosition(scene.getWidth()/2.0F, scene.getHeight()/2.0F);
        scene.addActor(titleSprite);
        
        SoundManager.getInstance().loadSounds();
        
        long lastRun = SaveData.getLong("LastDateRunGame", 0L);        
        // A stored value of 0 means no earlier run. The current time is recorded, and the lucky
        // screen is not shown on this run.
        if(lastRun == 0L) {        	        	
        	SaveData.putLong("LastDateRunGame", TimeUtils.millis());
        	SaveData.save();
        	showLucky = false;
        } else {
        	Calendar cal = Calendar.getInstance();
        	cal.setTimeInMillis(lastRun);         	
			
        	// Example: if the last run was at 1,000,000 ms, lucky shows only after 22,600,000 ms.
        	// The stored time then moves forward, so the next lucky needs another 6 hours. Within
        	// the window, the stored time stays unchanged.
        	if(TimeUtils.millis() > lastRun + 21600000L) { // 6 hours
        		SaveData.putLong("LastDateRunGame", TimeUtils.millis());
        		SaveData.save();
        		showLucky = true;
        	} 
        }
        // This runs after the language is set above, so the font prefix comes from the chosen
        // language.
        FontManager.getInstance().loadFonts(Localization.getInstance().getString("font_prefix"));
        loadAssets();        
    }
    
    public void loadAssets() {       
    	    
    	TextureLoader.TextureParameter texParam=new TextureLoader.TextureParameter();
    	// Both magnification and minification use linear filtering.
    	texParam.magFilter=texParam.minFilter=Texture.TextureFilter.Linear;
    	
    	TextureAtlasLoader.TextureAtlasParameter genericParameter=new TextureAtlasLoader.TextureAtlasParameter();

        // UI Elements
        assetLoader.load("dialog_screen.pak", TextureAtlas.class, genericParameter);
        assetLoader.load("main_icon.pak", TextureAtlas.class, genericParameter);
        assetLoader.load("main_icon_pyramid.pak", TextureAtlas.class, genericParameter);
        if (showLucky)
            assetLoader.load("lucky.pak", TextureAtlas.class, genericParameter);        
        assetLoader.load("backgrounds/home_bg.jpg", Texture.class, texParam);
        assetLoader.load("backgrounds/level_bg.jpg", Texture.class, texParam);
        assetLoader.load("backgrounds/home_bg_top.jpg", Texture.class, texParam);
        assetLoader.load("backgrounds/pr_jewels.png", Texture.class, texParam);
         
        assetLoader.load("play_screen.pak", TextureAtlas.class, genericParameter);
        assetLoader.load("main_icon_effect.pak", TextureAtlas.class, genericParameter);
        assetLoader.load("main_effect_sprite.pak", TextureAtlas.class, genericParameter);
        assetLoader.load("sprite/cloud.pak", TextureAtlas.class, genericParameter);
        assetLoader.load("level.pak", TextureAtlas.class, genericParameter);        
              
        // A code of "fr" gives "language_fr.pak". If UiFactory.assetExists reports that name
        // missing, language_en.pak is queued instead.
        String pak = "language_" + Localization.getInstance().getLanguageCode() + ".pak";
        if (!UiFactory.assetExists(pak)) 
            pak = "language_en.pak";

        assetLoader.load(pak, TextureAtlas.class, genericParameter);
                 
        this.assetsQueued = true;
        
        BackgroundPicker.loadPackages();       
    }  
    
    public void startGame()
    {
    	// Stage 2 is stored and progress reset and saved before the next screen is shown.
    	SaveData.setStage(2);
    	SaveData.resetProgress();    	

        SaveData.save(); 
        if(showLucky) ServiceLocator.getInstance().showScreen(ServiceLocator.ScreenType.LUCKY);
        else ServiceLocator.getInstance().showScreen(ServiceLocator.ScreenType.LEVEL);
        // The stage is emptied only after the next screen has been requested.
        releaseResources();
    }
}
