/*
 * Icon button with a numbered badge hanging off its lower-left corner. The constructor lays out
 * the badge and label and sizes the button around them. setIconName supplies the atlas name that
 * lets setCount swap the icon and badge to their "_dis" textures at zero. setSpent hides the badge
 * on top of what setCount shows. pulse starts a looping squash animation on the icon, and reset
 * stops it.
 */
package game.board;

import app.ui.GameAssets;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

public class CoinCounter extends ActionButton{
    TextureSprite coinImage;
    private TextLabel countLabel;
    private int limit;
    private int count = 0;
    private float baseScale = 1;
    private String iconName = "";
    private boolean spent = false;
    float scaleFactor = 1;
    public CoinCounter(TextureRegion icon){
        super(icon);
		buildLayout(icon);
    }

	private void buildLayout(TextureRegion icon){
		coinImage = new TextureSprite(GameAssets.getDialogScreen().findRegion("bg_number_coin"));
		coinImage.setTouchable(Touchable.disabled);
		// The badge sits 17 units left of and 10 below the button's origin, so it can stick out
		// past the icon.
		coinImage.setPosition(-17,  -10);
		addActor(coinImage);
		countLabel = new TextLabel("" + count, "fntScore");
		countLabel.setFontScale(0.57f);
		countLabel.setSize(coinImage.getWidth(), coinImage.getHeight());
		// The label covers the badge and is raised 6 units so the digits sit over the badge's
		// number area.
		countLabel.setPosition(coinImage.getX(), coinImage.getY() + 6);
		countLabel.setAlignment(Align.center);
		addActor(countLabel);
		// widen the button when the coin badge sticks out past the icon
		if(coinImage.getX() + coinImage.getWidth() > image.getWidth()) {
			setWidth(coinImage.getX() + coinImage.getWidth());
			image.setX((getWidth()- image.getWidth())/2);
		}else{
			setWidth(image.getWidth());
		}
		setHeight(image.getHeight());
		setOrigin(Align.center);
	}

	/**
	 * Loops forever: stretches to 1.3 wide over 0.8 s, pauses 0.05 s, then stretches to 1.3 tall
	 * over 0.8 s. Only reset stops it.
	 */
	public void pulse(){
		image.addAction( Actions.forever(Actions.sequence(Actions.scaleTo(1.3f, 1f, 0.8f, Interpolation.sine),
						Actions.delay(0.05f),
						Actions.scaleTo(1f, 1.3f, 0.8f, Interpolation.sine)))
		);
	}
	public int getCount(){
		return count;
	}

	/**
	 * Clears every action on the icon, including the pulse loop, then eases the scale back to 1
	 * over 0.2 s.
	 */
	public void reset(){
		image.clearActions();
		image.addAction(Actions.scaleTo(1f, 1f, 0.2f));
	}
	/**
	 * setCount runs first so the textures match the new flag. The visibility set below then
	 * overrides what setCount chose for the label.
	 */
	public void setSpent(boolean spent){
		this.spent = spent;
		setCount(count);

		if(this.spent){
			coinImage.setVisible(false);
			countLabel.setVisible(false);
		}else{
			coinImage.setVisible(true);
			countLabel.setVisible(count > 0);
		}
	}
	public void setCount(int count){
		this.count = count;
		countLabel.setText(""+this.count);
		// With no icon name set, only the label text changes and the constructor's textures stay.
		if(!iconName.equals("")){
			// A zero count greys out both icon and badge; for example, icon name "bomb" loads
			// region "bomb_dis".
			if(count == 0){
				countLabel.setVisible(false);
				image.applyTexture(GameAssets.getDialogScreen().findRegion(iconName + "_dis"));
				coinImage.applyTexture(GameAssets.getDialogScreen().findRegion("bg_number_coin_dis"));
				image.setX((getWidth()- image.getWidth())/2);
			}else{
				countLabel.setVisible(true);
				// A spent counter with items left still shows the greyed icon, while the badge
				// keeps its normal texture.
				if(this.spent) {
					image.applyTexture(GameAssets.getDialogScreen().findRegion(iconName + "_dis"));
				}else {
					image.applyTexture(GameAssets.getDialogScreen().findRegion(iconName));
				}
				coinImage.applyTexture(GameAssets.getDialogScreen().findRegion("bg_number_coin"));
			}
		}
	}
	public void setLimit(int limit) {
		this.limit = limit;
	}
	/**
	 * Must be called before setCount for any texture swapping to happen. The "_dis" suffix is
	 * appended to this name.
	 */
	public void setIconName(String iconName){
		this.iconName = iconName;
	}
}
