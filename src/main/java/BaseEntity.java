/**
 * Plays one Animation at a position: posX, posY is the resting spot, and drawSprite draws the
 * current frame there into the off-screen Graphics that Screen paints the entities into.
 */
public class BaseEntity {
    public int posX;
    public int posY;
    private Animation animation;
    private int currentFrame = -1;
    private int frameRow = -1;
    /** The area that drawSprite last covered, as corner pairs; all zeros when there is none. */
    private final int[] covered = new int[4];

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public Animation getAnimation() {
        return animation;
    }

    /** The frame shown and the row it plays (-1: none). */
    public void setAnimFrame(int frame, int row) {
        currentFrame = frame;
        frameRow = row;
    }

    public void setFrame(int frame) {
        currentFrame = frame;
    }

    public int getCurrentFrame() {
        return currentFrame;
    }

    public int getFrameRow() {
        return frameRow;
    }

    public void drawSprite() {
        if (isHidden()) {
            return;
        }
        // Draws into Screen's shared off-screen Graphics, not into any Graphics a caller holds,
        // with zero flags.
        animation.drawFrame(Screen.graphics, currentFrame, posX, posY, 0, 0, 0, false);
        // Keeps the drawn area so that resetBounds can later report it as dirty.
        animation.getFrameBounds(covered, currentFrame, posX, posY, 0);
    }

    /** Hands the area that drawSprite last covered to Screen as dirty, and forgets it. */
    public void resetBounds() {
        // Must come before the zeroing. Zeros would be dropped as an empty rectangle and would
        // mark nothing.
        Screen.flushBounds(covered);
        covered[0] = covered[1] = covered[2] = covered[3] = 0;
    }

    /** True when the current frame lies past the sheet's last frame. */
    public boolean isHidden() {
        // frameCount counts one palette only. With a 1x1 sheet, frame 0 shows and frame 1 hides,
        // and drawSprite then draws nothing.
        return currentFrame >= animation.frameCount;
    }
}
