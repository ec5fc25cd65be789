/*
 * Renders one board cell from a Tile as a group of children that carry string tags: a main icon
 * tagged ICON_TAG, optional chain, ice and super-chain overlays, and untagged effect actors. Both
 * the constructor and refresh run updateIcon, then at most one of the chain or super-chain
 * overlays, then ice, so a tile with chain set never shows its super-chain. findChildByTag returns
 * the first child with a given tag, so each tag should sit on only one child, which addOrUpdateTag
 * keeps by reusing an existing child. The other methods animate the view: pulses, shine, swap and
 * slide moves with a neighbouring view, a fade-out removal and a reset that stops them.
 */
package game.board;

import anim.AnimatedSprite;
import app.ui.GameAssets;
import app.ui.UiFactory;
import levels.Tile;
import levels.Tile.CellKind;
import sprites.LionBanner;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

/**
 * Tile cell whose parts are found by string tag: ICON_TAG, CHAIN_TAG, ICE_TAG and SUPER_CHAIN_TAG.
 */
public class TileView extends Group {
    public TileView(Tile tile, boolean removable) {
        setSize(BoardScene.TILE_SIZE, BoardScene.TILE_SIZE);
        updateIcon(tile);
        // Chain wins over superChain: with chain 2 and superChain 3 only the chain overlay is
        // built.
        if (tile.chain > 0) {
            updateChain(tile);
        } else if (tile.superChain > 0) {
            updateSuperChain(tile);
        }
        if (tile.ice > 0) {
            updateIce(tile);
        }
        // The centre origin comes from the TILE_SIZE square set above, so the swap scaling in
        // swapWith happens about the middle of the cell.
        setOrigin(Align.center);
    }

    /**
     * Returns null and adds nothing when the region is absent from the main icon atlas; otherwise
     * the icon is centred horizontally on the cell and sits at its bottom edge.
     */
    private TextureSprite createIcon(String regionName, boolean setTag) {
        TextureRegion r = GameAssets.getMainIcon().findRegion(regionName);
        if (r != null) {
            // Example: a region 90 wide becomes 90 × 0.7777778 = 70 wide.
            TextureSprite iv = new TextureSprite(r, r.getRegionWidth() * 0.7777778f, r.getRegionHeight() * 0.7777778f);
            iv.setUserObject("ICON_TAG");
            iv.setPosition((BoardScene.TILE_SIZE - iv.getWidth()) / 2f, 0);
            addActor(iv);
            return iv;
        }
        return null;
    }

    /**
     * The completion runnable calls remove() on the whole winItem group, not only on the inner bubble.
     */
    private Group createWinItem() {
        // The result shows an 85 by 85 spinner turning a full circle every 0.4 s and a see-through
        // bubble that grows from scale 0.5 to 0.9 over 0.7 s, so the whole effect lasts 0.7 s.
        final Group winItem = new Group();
        Actor spinner = new TextureSprite(GameAssets.getMainIconEffect().findRegion("win_item2"), 85f, 85f);
        spinner.setOrigin(Align.center);
        spinner.setPosition((BoardScene.TILE_SIZE - spinner.getWidth()) / 2f, (BoardScene.TILE_SIZE - spinner.getHeight()) / 2f);
        spinner.addAction(Actions.forever(Actions.rotateBy(360f, 0.4f)));
        winItem.addActor(spinner);
        Actor bubble = new TextureSprite(GameAssets.getMainIconEffect().findRegion("bubble_dis"));
        bubble.setOrigin(Align.center);
        bubble.setPosition((BoardScene.TILE_SIZE - bubble.getWidth()) / 2f, (BoardScene.TILE_SIZE - bubble.getHeight()) / 2f);
        bubble.setColor(1, 1, 1, 0.7f);
        bubble.setScale(0.5f);
        bubble.addAction(Actions.sequence(Actions.scaleTo(0.9f, 0.9f, 0.7f), Actions.run(new Runnable() {
            @Override
            public void run() {
                winItem.remove();
            }
        })));
        winItem.addActor(bubble);
        return winItem;
    }

    /**
     * Four cases: missing and visible creates it, missing and hidden does nothing, present and
     * visible retextures it, present and hidden calls remove(). A missing region leaves things as they
     * are.
     */
    private void addOrUpdateTag(boolean visible, String tag, String regionName) {
        Actor iv = findChildByTag(tag);
        if (iv == null) {
            if (visible) {
                TextureRegion r = GameAssets.getMainIcon().findRegion(regionName);
                if (r != null) {
                    // New overlays are added on top of the existing children, scaled and placed
                    // like createIcon's icon.
                    TextureSprite tv = new TextureSprite(r, r.getRegionWidth() * 0.7777778f, r.getRegionHeight() * 0.7777778f);
                    tv.setUserObject(tag);
                    tv.setPosition((BoardScene.TILE_SIZE - tv.getWidth()) / 2f, 0);
                    addActor(tv);
                }
            }
        } else {
            if (visible) {
                TextureRegion r = GameAssets.getMainIcon().findRegion(regionName);
                // Retexturing keeps the same actor and its place, so a change such as chain2 to
                // chain1 swaps the art in place; the tagged child is taken to be a TextureSprite,
                // as overlays made here are.
                if (r != null) {
                    ((TextureSprite) iv).applyTextureWithSize(r, r.getRegionWidth() * 0.7777778f, r.getRegionHeight() * 0.7777778f);
                }
            } else {
                iv.remove();
            }
        }
    }

    public void addShine(Tile tile) {
        if (!Tile.isMatchable(tile.getKind()) || tile.hasKind(CellKind.Type6)) return;
        // Frames are looked up by the kind's name plus _shine, so each kind that gets a shine
        // needs such regions in the effect atlas.
        AnimatedSprite asprite = new AnimatedSprite(
                GameAssets.getMainIconEffect().findRegions(tile.getKind().toString() + "_shine"), 0.085f, 1);
        // The centre origin makes the 0.7777778 scale shrink the sprite about its middle, while
        // the position centres its unscaled bounds on the cell.
        asprite.setOrigin(asprite.getWidth() / 2, asprite.getHeight() / 2);
        asprite.setScale(0.7777778f);
        asprite.setPosition((BoardScene.TILE_SIZE - asprite.getWidth()) / 2f, (BoardScene.TILE_SIZE - asprite.getHeight()) / 2f);
        addActor(asprite);
    }

    public void pulseIcon() {
        Actor child = findChildByTag("ICON_TAG");
        if (child != null) {
            // A squash-and-stretch loop: width to 1.12 in 0.06 s, a 0.05 s pause, then height to
            // 1.12 with width back to 1 in 0.06 s; it runs until resetIcon clears the icon's
            // actions.
            child.addAction(Actions.forever(Actions.sequence(
                    Actions.scaleTo(1.12f, 1, 0.06f),
                    Actions.delay(0.05f),
                    Actions.scaleTo(1.0f, 1.12f, 0.06f)
            )));
        }
    }

    public Actor findChildByTag(String tag) {
        // Checks the children in draw order and returns the first whose user object equals the
        // tag, or null; children with no user object are skipped.
        for (Actor a : getChildren()) {
            if (a.getUserObject() != null && a.getUserObject().equals(tag)) return a;
        }
        return null;
    }

    public void addBlocker() {
        Actor actor = findChildByTag("ICON_TAG");
        // findRegions builds a new array on each call, so dropping its first frame here does not
        // change the atlas.
        Array<TextureAtlas.AtlasRegion> anim = GameAssets.getMainIcon().findRegions("blocker_u");
        anim.removeIndex(0);
        AnimatedSprite as = new AnimatedSprite(anim, 0.14f, 1);
        // The animation is placed at the icon's position, so the tile must already have an icon
        // when this is called.
        as.setPosition(actor.getX(), actor.getY());
        // A bottom-left origin makes the scaled frames keep their bottom-left corner at the icon's
        // position.
        as.setOrigin(0, 0);
        as.setScale(0.7777778f);
        addActor(as);
    }

    public void touchIcon() {
        findChildByTag("ICON_TAG");
    }

    public void playRemoveAnimation() {
        // The view fades to transparent over 0.15 s and then takes itself off its parent.
        final TileView _this = this;
        addAction(Actions.sequence(
                Actions.alpha(0, 0.15f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        _this.remove();
                    }
                })));
    }

    public void resetIcon() {
        // Clearing the icon's own actions ends a pulseIcon loop, and its scale goes back to 1.
        Actor child = findChildByTag("ICON_TAG");
        if (child != null) {
            child.clearActions();
            child.setScale(1, 1);
        }
    }

    public void swapWith(final TileView other, final RunnableAction cb) {
        // Starting positions and z-indexes are stored before anything moves, so both views can be
        // put back exactly. The swap is undone: each view moves to the other's place in 0.2 s,
        // this one swelling by 0.4 and the other shrinking by 0.4, then both go back in another
        // 0.2 s; cb runs once this view is back.
        float ax = getX(), ay = getY(), bx = other.getX(), by = other.getY();
        int aIdx = getZIndex(), bIdx = other.getZIndex();
        final TileView _this = this;

        // This view is brought to the front so it draws over the other while they cross.
        toFront();
        addAction(Actions.sequence(
                Actions.parallel(Actions.sequence(Actions.scaleBy(0.4f, 0.4f, 0.1f), Actions.scaleBy(-0.4f, -0.4f, 0.1f)), Actions.moveTo(bx, by, 0.2f)),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Halfway through, this view takes its old draw order back and the other
                        // comes to the front, so the other draws on top on the way back.
                        _this.setZIndex(aIdx);
                    }
                }),
                Actions.parallel(Actions.sequence(Actions.scaleBy(-0.4f, -0.4f, 0.1f), Actions.scaleBy(0.4f, 0.4f, 0.1f)), Actions.moveTo(ax, ay, 0.2f)),
                cb
        ));
        other.addAction(Actions.sequence(
                Actions.parallel(Actions.sequence(Actions.scaleBy(-0.4f, -0.4f, 0.1f), Actions.scaleBy(0.4f, 0.4f, 0.1f)), Actions.moveTo(ax, ay, 0.2f)),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        other.toFront();
                    }
                }),
                Actions.parallel(Actions.sequence(Actions.scaleBy(0.4f, 0.4f, 0.1f), Actions.scaleBy(-0.4f, -0.4f, 0.1f)), Actions.moveTo(bx, by, 0.2f)),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The other view's last step puts its draw order back and sets both views
                        // exactly at their saved positions.
                        other.setZIndex(bIdx);
                        other.setPosition(bx, by);
                        _this.setPosition(ax, ay);
                    }
                })
        ));
    }

    public void slideInto(TileView other, RunnableAction cb) {
        // Unlike swapWith, the views stay exchanged: this view moves to the other's place and the
        // other to this one's, both over 0.2 s, and cb runs once this view arrives. Draw order is
        // not put back, so this view stays in front.
        float ax = getX(), ay = getY(), bx = other.getX(), by = other.getY();
        toFront();
        addAction(Actions.sequence(
                Actions.parallel(Actions.sequence(Actions.scaleBy(0.4f, 0.4f, 0.1f), Actions.scaleBy(-0.4f, -0.4f, 0.1f)), Actions.moveTo(bx, by, 0.2f)),
                cb
        ));
        other.addAction(Actions.sequence(
                Actions.parallel(Actions.sequence(Actions.scaleBy(-0.4f, -0.4f, 0.1f), Actions.scaleBy(0.4f, 0.4f, 0.1f)), Actions.moveTo(ax, ay, 0.2f))
        ));
    }

    public void refresh(Tile tile) {
        // Overlays are updated here only while their count is above zero; to take one off at zero,
        // call updateChain, updateIce or updateSuperChain directly.
        updateIcon(tile);
        if (tile.chain > 0) {
            updateChain(tile);
        } else if (tile.superChain > 0) {
            updateSuperChain(tile);
        }
        if (tile.ice > 0) {
            updateIce(tile);
        }
    }

    public void updateChain(Tile tile) {
        // The region is named by the count, so chain 2 uses chain2; a chain of 0 takes the overlay
        // off.
        addOrUpdateTag(tile.chain > 0, "CHAIN_TAG", "chain" + tile.chain);
    }

    public void updateIce(Tile tile) {
        // Ice 3 uses region ice3; ice 0 takes the overlay off.
        addOrUpdateTag(tile.ice > 0, "ICE_TAG", "ice" + tile.ice);
    }

    public void updateIcon(Tile tile) {
        // An existing icon is removed and rebuilt unless the tile is one of five animated kinds
        // (FlipOn, Spider, Pyramid, BigPyramid, TorchOn), which keep their actor.
        Actor child = findChildByTag("ICON_TAG");
        if (child != null && !tile.hasKind(CellKind.FlipOn) && !tile.hasKind(CellKind.Spider)
                && !tile.hasKind(CellKind.Pyramid) && !tile.hasKind(CellKind.BigPyramid) && !tile.hasKind(CellKind.TorchOn)) {
            child.remove();
            child = null;
        }
        // Locked, hole and empty tiles get no new icon; a plain icon is already gone by now, while
        // a kept animated one is left untouched.
        if (tile.isLocked() || tile.hasKind(CellKind.Hole) || tile.isEmpty()) return;
        // animated icons that survived are updated in place instead of being rebuilt
        if (child != null) {
            // Each cast relies on the kept icon having been built for the same kind by the
            // branches below; a kept BigPyramid icon matches no branch here and is left as it is.
            if (tile.hasKind(CellKind.FlipOn)) {
                ((FlipMummyCard) child).update(tile);
            } else if (tile.hasKind(CellKind.Pyramid)) {
                ((LionScene) child).animateLion(tile.hits);
            } else if (tile.hasKind(CellKind.Spider)) {
                ((SpiderCell) child).moveDoor(tile);
            } else if (tile.hasKind(CellKind.TorchOn)) {
                ((TorchWidget) child).startFire();
            }
            return;
        }
        // The first matching branch builds the icon: the special toxic blocker first, then kinds
        // that still have hits, then kinds with none, so the order matters when a tile has several
        // kinds.
        if (tile.hasKind(CellKind.ToxicBlockerSpecial)) {
            Group g = new Group();
            child = g;
            child.setUserObject("ICON_TAG");
            addActor(child);
            AnimatedSprite ash = new AnimatedSprite(
                    GameAssets.getMainIcon().findRegions("blocker_special"), 0.4f);
            ash.setOrigin(0, 0);
            ash.setScale(0.7777778f);
            ash.setPosition((BoardScene.TILE_SIZE - ash.getWidth()) / 2f, 0);
            // A random start delay of up to 0.4 s means neighbouring toxic tiles do not animate in
            // step.
            ash.setDelay(MathUtils.random(0f, 0.4f));
            g.addActor(ash);
        } else if (tile.hits > 0) {
            // With hits above zero the blocker kinds are checked in order; a tile that matches
            // none uses a region named by its hit count, so hits 2 gives blocker2.
            if (tile.hasKind(CellKind.Box)) {
                child = createIcon("Box", true);
            } else if (tile.hasKind(CellKind.BigLocker)) {
                child = new CandyIcon();
                child.setUserObject("ICON_TAG");
                addActor(child);
            } else if (tile.hasKind(CellKind.Skeleton)) {
                child = new SkeletonEnemy();
                child.setUserObject("ICON_TAG");
                addActor(child);
            } else if (tile.hasKind(CellKind.Pyramid)) {
                child = new LionScene();
                child.setUserObject("ICON_TAG");
                addActor(child);
            } else if (tile.hasKind(CellKind.BigPyramid)) {
                child = new PyramidActor();
                child.setUserObject("ICON_TAG");
                addActor(child);
            } else if (tile.hasKind(CellKind.ColorLocker)) {
                child = new ColorWheel(tile);
                child.setUserObject("ICON_TAG");
                addActor(child);
            } else if (tile.hasKind(CellKind.Boat)) {
                child = new BoatScene(tile);
                child.setUserObject("ICON_TAG");
                addActor(child);
            } else if (tile.isMultiCell()) {
                child = new WaterLevel(tile);
                child.setUserObject("ICON_TAG");
                addActor(child);
            } else if (tile.hasKind(CellKind.SLocker)) {
                Group g = new Group();
                child = g;
                child.setUserObject("ICON_TAG");
                addActor(child);
                // The region is chosen by lockerIndex, for example sLocker_1, and is offset by
                // (-8, -5) inside its holder group.
                TextureRegion r = GameAssets.getMainIcon().findRegion("sLocker_" + tile.lockerIndex);
                Actor iv = new TextureSprite(r, r.getRegionWidth() * 0.7777778f, r.getRegionHeight() * 0.7777778f);
                iv.setPosition(-8f, -5f);
                g.addActor(iv);
            } else if (tile.hasKind(CellKind.BigSLocker)) {
                child = new SLockerActor(tile);
                child.setUserObject("ICON_TAG");
                addActor(child);
            } else {
                child = createIcon("blocker" + tile.hits, false);
            }
        } else {
            if (tile.hasKind(CellKind.icon_special)) {
                // With no hits left, the special icon is checked first, then matchable pieces,
                // then power-ups and other kinds; a kind that matches none of them gets no icon.
                Group g = new Group();
                child = g;
                child.setUserObject("ICON_TAG");
                addActor(child);
                AnimatedSprite ash = new AnimatedSprite(
                        GameAssets.getMainIcon().findRegions("icon_special"), 0.2f);
                ash.setOrigin(0, 0);
                ash.setScale(0.7777778f);
                g.addActor(ash);
                EffectActor effectActor = new EffectActor("effects/icon_special_bg.xml", GameAssets.getPlayScreen());
                effectActor.setPosition(0, 0);
                g.addActor(effectActor);
                effectActor.start();
            } else if (Tile.isMatchable(tile.getKind())) {
                if (tile.hatching) {
                    // Hatching pieces use ItemIcon; other matchable pieces are chosen by level,
                    // then by coin, then fall back to a plain texture.
                    child = new ItemIcon(tile);
                    // A hatched bug moves.
                    if (tile.hatched) ((ItemIcon) child).startAnimation();
                    child.setUserObject("ICON_TAG");
                    addActor(child);
                } else if (tile.level > 1) {
                    // Levels 4 and 5 share one look, 7 gets TypeIcon, and every other level above
                    // 1 (2, 3, 6, 8 and up) gets CreatureView.
                    int n = tile.level;
                    if (n == 4 || n == 5) {
                        Group g = new Group();
                        child = g;
                        child.setUserObject("ICON_TAG");
                        addActor(child);
                        // The win effect is added first so it draws beneath the _boom art and the
                        // particle effect, and it goes away after 0.7 s.
                        g.addActor(createWinItem());
                        g.addActor(new TextureSprite(
                                GameAssets.getMainIcon().findRegion(tile.getKind().toString() + "_boom"), BoardScene.TILE_SIZE, BoardScene.TILE_SIZE));
                        EffectActor effectActor = new EffectActor(
                                "effects/point_boom.xml", GameAssets.getMainIconEffect());
                        effectActor.setPosition(56, 64);
                        g.addActor(effectActor);
                        effectActor.start();
                        child.setSize(BoardScene.TILE_SIZE, BoardScene.TILE_SIZE);
                        child.setOrigin(Align.center);
                        // The group narrows to 0.95 width over 1.2 s and widens back over 1.2 s,
                        // forever.
                        child.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.95f, 1.0f, 1.2f), Actions.scaleTo(1.0f, 1.0f, 1.2f))));
                    } else if (n == 7) {
                        Group typeIcon = new TypeIcon(tile);
                        child = typeIcon;
                        // Index 0 puts the win effect behind the icon's own children.
                        typeIcon.addActorAt(0, createWinItem());
                        child.setUserObject("ICON_TAG");
                        addActor(child);
                    } else {
                        Group g = new CreatureView(tile);
                        child = g;
                        g.addActorAt(0, createWinItem());
                        child.setUserObject("ICON_TAG");
                        addActor(child);
                    }
                } else if (tile.hasCoin) {
                    Group g = new Group();
                    child = g;
                    child.setUserObject("ICON_TAG");
                    addActor(child);
                    child.setSize(BoardScene.TILE_SIZE, BoardScene.TILE_SIZE);
                    child.setOrigin(Align.center);
                    // Coin tiles draw their kind's texture at full cell size, with a coin sprite
                    // scaled 0.8 at (20, 23) on top.
                    Actor iv = new TextureSprite(GameAssets.getMainIcon().findRegion(tile.getKind().toString()), BoardScene.TILE_SIZE, BoardScene.TILE_SIZE);
                    g.addActor(iv);
                    LionBanner banner = UiFactory.createSprite("coin", GameAssets.getMainIconEffect());
                    banner.setOrigin(Align.center);
                    banner.setScale(0.8f);
                    banner.setPosition(20, 23);
                    g.addActor(banner);
                } else {
                    child = new TextureSprite(
                            GameAssets.getMainIcon().findRegion(tile.getKind().toString()), BoardScene.TILE_SIZE, BoardScene.TILE_SIZE);
                    child.setUserObject("ICON_TAG");
                    addActor(child);
                }
            } else if (tile.hasKind(CellKind.Power)) {
                // Power and Power2 get a background effect at child index 0, behind everything,
                // and are left out of toBack below so the icon stays above that effect.
                child = createIcon("power", true);
                EffectActor effectActor = new EffectActor("effects/special_bg.xml", GameAssets.getPlayScreen());
                addActorAt(0, effectActor);
                effectActor.start();
            } else if (tile.hasKind(CellKind.Power2)) {
                child = createIcon("power2", true);
                EffectActor effectActor = new EffectActor("effects/special_bg.xml", GameAssets.getPlayScreen());
                addActorAt(0, effectActor);
                effectActor.start();
            } else if (tile.hasKind(CellKind.Bullet)) {
                child = createIcon("bullet", true);
            } else if (tile.hasKind(CellKind.Golden)) {
                child = createIcon("golden", true);
            } else if (tile.hasKind(CellKind.Torch)) {
                child = new TorchWidget(false);
                child.setUserObject("ICON_TAG");
                addActor(child);
            } else if (tile.hasKind(CellKind.LockerU)) {
                child = createIcon("blocker_u", true);
            } else if (tile.hasKind(CellKind.FlipOn)) {
                child = new FlipMummyCard(tile);
                child.setUserObject("ICON_TAG");
                addActor(child);
            } else if (tile.hasKind(CellKind.Spider)) {
                child = new SpiderCell(tile);
                child.setUserObject("ICON_TAG");
                addActor(child);
            }
        }
        // Sending the icon to the back keeps chain, ice and super-chain overlays drawn above it;
        // hatching icons also keep their place in the child order.
        if (child != null && !tile.hasKind(CellKind.Power)
                && !tile.hasKind(CellKind.Power2) && !tile.hatching) {
            child.toBack();
        }
    }

    /**
     * The first call builds the view from tile.superChain. Later calls update the score and call
     * remove() on it once the count is zero or below.
     */
    public void updateSuperChain(Tile tile) {
        Actor sc = findChildByTag("SUPER_CHAIN_TAG");
        if (sc == null) {
            // On first use the count shown comes from tile.superChain, read inside SuperChainView.
            sc = new SuperChainView(tile);
            sc.setUserObject("SUPER_CHAIN_TAG");
            addActor(sc);
        } else {
            ((SuperChainView) sc).setScore(tile.superChain);
            // Removal comes straight after setScore, so the pop for a count of zero is not seen.
            if (tile.superChain <= 0) sc.remove();
        }
    }

    /** Takes the icon off, e.g. before a toxic spread or a freeze shows the tile's new state. */
    public void clearIcon() {
        Actor icon = findChildByTag("ICON_TAG");
        if (icon != null) icon.remove();
    }

    /** The tile has turned toxic: shows its new icon. */
    public void applyToxic(Tile tile) {
        updateIcon(tile);
    }

    /** The tile was frozen by a skeleton: shows its icon again under the new ice. */
    public void applyFrozen(Tile tile) {
        // Icon first, then ice, so the ice overlay stays above the icon that updateIcon sends to
        // the back.
        updateIcon(tile);
        updateIce(tile);
    }

    /** Ends the view's running animations at once and sets its scale back. */
    public void finishAnimation() {
        // Stops the view's own actions, such as a fade or a swap move, leaving it wherever it is
        // now; saved positions are not restored.
        clearActions();
        setScale(1);
        // resetIcon also ends the icon's pulse loop.
        resetIcon();
    }
}
