package game.board;

import app.ui.GameAssets;

/**
 * Button with a coin badge and count label over its icon; icon and badge textures switch to "_dis"
 * variants when the count is zero or the counter is spent.
 */
public class CoinCounter extends ActionButton{
    TextureSprite coinImage;
    private TextLabel countLabel;
    private int limit;
    private int count = 0;
    private float baseScale = 1;
    private String iconName = "";
    private boolean spent = false;
    float scaleFactor = 1;
    public CoinCounter(e2.n_2 iconTile){
        super(iconTile);
		buildLayout(iconTile);
    }

	private void buildLayout(e2.n_2 iconTile){
		coinImage = new TextureSprite(GameAssets.getDialogScreen().j("bg_number_coin"));
		coinImage.u0(x2.i_2.disabled);
		coinImage.n0(-17,  -10);
		G0(coinImage);
		countLabel = new TextLabel("" + count, "fntScore");
		countLabel.N0(0.57f);
		countLabel.s0(coinImage.J(), coinImage.y());
		countLabel.n0(coinImage.K(), coinImage.M() + 6);
		countLabel.L0(1);
		G0(countLabel);
		// widen the button when the coin badge sticks out past the icon
		if(coinImage.K() + coinImage.J() > image.J()) {
			x0(coinImage.K() + coinImage.J());
			image.y0((J()- image.J())/2);
		}else{
			x0(image.J());
		}
		j0(image.y());
		l0(1);
	}

	public void pulse(){
		image.k( y2.a_2.g(y2.a_2.D(y2.a_2.z(1.3f, 1f, 0.8f, s2.f_2.x),
						y2.a_2.e(0.05f),
						y2.a_2.z(1f, 1.3f, 0.8f, s2.f_2.x)))
		);
	}
	public int getCount(){
		return count;
	}

	public void reset(){
		image.o();
		image.k(y2.a_2.y(1f, 1f, 0.2f));
	}
	/**
	 * setCount runs first so the textures match the new spent state before visibility is set.
	 */
	public void setSpent(boolean spent){
		this.spent = spent;
		setCount(count);

		if(this.spent){
			coinImage.w0(false);
			countLabel.w0(false);
		}else{
			coinImage.w0(true);
			// When not spent, the label shows only for a positive count.
			countLabel.w0(count > 0);
		}
	}
	public void setCount(int count){
		this.count = count;
		countLabel.Q0(""+this.count);
		// With no icon name set, only the label text changes and the textures stay as they are.
		if(!iconName.equals("")){
			// A count of zero shows the disabled textures even when not spent.
			if(count == 0){
				countLabel.w0(false);
				image.applyTexture(GameAssets.getDialogScreen().j(iconName + "_dis"));
				coinImage.applyTexture(GameAssets.getDialogScreen().j("bg_number_coin_dis"));
				image.y0((J()- image.J())/2);
			}else{
				countLabel.w0(true);
				if(this.spent) {
					image.applyTexture(GameAssets.getDialogScreen().j(iconName + "_dis"));
				}else {
					image.applyTexture(GameAssets.getDialogScreen().j(iconName));
				}
				coinImage.applyTexture(GameAssets.getDialogScreen().j("bg_number_coin"));
			}
		}
	}
	public void setLimit(int limit) {
		this.limit = limit;
	}
	public void setIconName(String iconName){
		this.iconName = iconName;
	}
}
