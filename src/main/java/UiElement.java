/*
 * A screen element built from a short[] record whose first value picks a kind, and the kind
 * decides whether it shows an animation frame, a text block, an image, a row of digit glyphs, a
 * coloured pixel or a filled box. The constructor fetches shared resources from Screen and
 * TextRenderer. Each tick, step() slides the drawn position (drawX/drawY) toward the resting
 * position (baseX/baseY) and reports the sprite's bounds to Screen. paint() then draws according
 * to kind, but only while flag 256 is set; most kinds clear that flag after drawing, and moving or
 * bounds updates set it again.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UiElement extends Sprite {
    /**
     * Indexed by colorIndex; kind 15 paints in one of these five colours, so its colorIndex must
     * be 0 to 4.
     */
    public static final int[] COLORS = {0xF6FF00, 0xFF0000, 0xFF00FF, 0x00FF00, 0x0000FF};
    public int kind = 0;
    public int index = 0;
    /**
     * A value of -1 leaves the animation's frame alone. In paint, a value of 0 or more is forced
     * onto the animation, and isDone for kinds 2 and 104 compares animFrame against frameIndex +
     * 6.
     */
    public int frameIndex = -1;
    public int colorIndex = -1;
    public int moveDirection = 0;
    /**
     * Both target values -1 means no target is pending; moveToward only snaps a kind 3 element
     * when both are set.
     */
    public int targetX = -1;
    public int targetY = -1;
    public int moveSpeed = 1;
    public Animation animation;
    public Image image;
    /**
     * Filled by the first kind 10 element, which means every later kind 10 reuses that image
     * whatever its data[3] is; kind 105 loads its own image every time.
     */
    public static Image sharedImage;
    public UiElement[] children;
    public Vector items = null;
    public int pendingCount = 0;
    public int maxLength = 10;
    public boolean dirty = false;
    public int animFrame = -1;
    /**
     * This is the frame that paintAt and getFrameBounds use when the sprite reports no current
     * frame; -1 means none.
     */
    private int spriteFrame = -1;
    /**
     * Mirrored into the superclass by setAnchorY, and isDone treats -1 as finished.
     */
    private int anchorY = 0;
    /**
     * Bit 256 lets paint draw, bit 64 hides the element, and bit 16 stops step from updating
     * bounds.
     */
    private int flags = 0;
    private int fillColor = 0;
    private int fillWidth = 0;
    private int fillHeight = 0;
    public int drawX = 0;
    public int drawY = 0;
    /**
     * Shared counter that hands each new element the next index; nothing in this class resets it.
     */
    private static int instanceCount = 0;
    public int textX = 0;
    public int textWidth = 0;
    public int textId = 0;
    public int textAlign = 0;
    public int textOffset = 0;
    public String text = "";
    public int extraCount = 0;
    private int clipX = 0;
    private int clipY = 0;
    /**
     * The default clip covers a 360 by 640 area starting at the origin; paint uses it for every
     * kind except 2 and 104.
     */
    private int clipWidth = 360;
    private int clipHeight = 640;
    /**
     * Reused by updateBounds, which zeroes it before each fill and hands it to Screen.addRegion.
     */
    int[] bounds = new int[4];

    /**
     * Record layout is data[0] for the kind and data[1] and data[2] for the base x and y; some
     * kinds read data[3] to data[5] as well, so their records must be long enough.
     */
    public UiElement(short[] data) {
        this.kind = data[0];
        this.index = instanceCount++;
        this.baseX = data[1];
        this.baseY = data[2];
        // The drawn position starts equal to the base, and the kind 16 case below shifts only the
        // base.
        this.drawX = this.baseX;
        this.drawY = this.baseY;
        this.animation = null;
        this.animFrame = -1;
        this.spriteFrame = -1;
        this.anchorY = -1;
        // Each branch loads its animation slot before it reads Screen.animations, so the slot is
        // filled when it is taken.
        switch (this.kind) {
            case 1:
                Screen.loadAnimation(1);
                this.animation = Screen.animations[1];
                break;
            case 2:
                Screen.loadAnimation(3);
                this.animation = Screen.animations[3];
                this.spriteFrame = 0;
                this.frameIndex = data[3];
                this.moveSpeed = 12;
                break;
            case 3:
                Screen.loadAnimation(5);
                this.animation = Screen.animations[5];
                this.children = new UiElement[2];
                this.animFrame = 0;
                this.spriteFrame = 0;
                this.frameIndex = -1;
                this.anchorY = -1;
                this.moveSpeed = 18;
                break;
            case 4:
                Screen.loadAnimation(5);
                this.animation = Screen.animations[5];
                this.spriteFrame = 0;
                this.frameIndex = -1;
                this.anchorY = -1;
                break;
            case 5:
                Screen.loadAnimation(6);
                this.animation = Screen.animations[6];
                this.moveSpeed = 3;
                setFrame(0);
                break;
            case 6:
                Screen.loadAnimation(6);
                this.animation = Screen.animations[6];
                this.moveSpeed = 3;
                setFrame(1);
                break;
            case 7:
                Screen.loadAnimation(0);
                this.animation = Screen.animations[0];
                break;
            case 8:
                Screen.loadAnimation(2);
                this.animation = Screen.animations[2];
                setFrame(data[3]);
                break;
            case 9:
                this.textWidth = data[3];
                this.textX = data[4];
                this.textId = data[5];
                String label = "";
                if (this.textId != -1) {
                    label = TextRenderer.lookupText(this.textId);
                }
                TextRenderer.layoutText(label, this.textWidth, this.textX, this.baseX, this.baseY);
                break;
            case 10:
                if (sharedImage == null) {
                    this.image = TextRenderer.loadImage("/2", data[3]);
                    sharedImage = this.image;
                } else {
                    this.image = sharedImage;
                }
                addFlags(256);
                break;
            case 11:
                Screen.loadAnimation(8);
                this.animation = Screen.animations[8];
                setFrame(1);
                break;
            case 12:
                this.textAlign = data[3];
                this.textOffset = data[4];
                this.textId = data[5];
                break;
            // Kind 16 falls through into kind 13. Its base moves up 111 while its drawn position
            // stays put, so with moveDirection 0 and speed 12, step slides it up 12 px per tick
            // and clamps on the tenth tick (9 × 12 = 108, then 111).
            case 16:
                this.baseY -= 111;
                this.moveSpeed = 12;
            case 13:
                Screen.loadAnimation(6);
                this.animation = Screen.animations[6];
                setFrame(31);
                this.textAlign = data[3];
                break;
            case 14:
                Screen.loadAnimation(6);
                this.animation = Screen.animations[6];
                setFrame(30);
                break;
            case 15:
                this.colorIndex = data[3];
                this.moveSpeed = 18;
                break;
            case 100:
                this.fillWidth = data[3];
                this.fillHeight = data[4];
                this.fillColor = 0;
                this.moveSpeed = 12;
                break;
            case 102:
                Screen.loadAnimation(7);
                this.animation = Screen.animations[7];
                this.animFrame = -1;
                this.anchorY = -1;
                break;
            case 104:
                Screen.loadAnimation(4);
                this.animation = Screen.animations[3];
                this.spriteFrame = 0;
                this.frameIndex = data[3];
                this.moveSpeed = 12;
                break;
            case 105:
                this.image = TextRenderer.loadImage("/2", data[3]);
                addFlags(256);
                break;
        }
        // Attaches whichever animation the kind chose and applies that kind's animFrame/anchorY
        // pair.
        if (this.animation != null) {
            setAnimation(this.animation);
            setAnchorY(this.animFrame, this.anchorY);
        }
        // Every new element starts with the flag set, so its first paint is not skipped.
        addFlags(256);
    }

    /**
     * Lays the text out again with this element's width and position, then stores it; kind 9
     * paints the stored text only when textId is -1.
     */
    public void setText(String str) {
        TextRenderer.layoutText(str, this.textWidth, this.textX, this.baseX, this.baseY);
        this.text = str;
    }

    public void setPosition(int x, int y) {
        this.baseX = x;
        this.drawX = x;
        this.baseY = y;
        this.drawY = y;
    }

    /**
     * If the sprite has no current frame, this draws spriteFrame straight through the animation at
     * (x, y). Otherwise drawSprite draws at the base position, which is why the base is swapped
     * out and then restored.
     */
    public void paintAt(Graphics g, int x, int y) {
        if (getAnimation() == null || getFrame() < 0) {
            if (this.spriteFrame >= 0) {
                this.animation.draw(g, this.spriteFrame, x, y, this.flags, 0, 0, false);
            }
            return;
        }
        // Temporarily move the sprite to the requested position while drawing it
        int origX = this.baseX;
        int origY = this.baseY;
        this.baseX = x;
        this.baseY = y;
        drawSprite();
        this.baseX = origX;
        this.baseY = origY;
    }

    public void paint(Graphics g, int offsetX, int offsetY) {
        if (hasFlag(64) || !hasFlag(256)) {
            return;
        }
        // Both checks end with dx and dy equal to drawX and drawY, so a moving element is painted
        // where it currently is.
        int dx = this.baseX;
        int dy = this.baseY;
        if (this.drawX != this.baseX) {
            dx = this.drawX;
        }
        if (this.drawY != this.baseY) {
            dy = this.drawY;
        }
        switch (this.kind) {
            case 2:
            case 104:
                // Kinds 2 and 104 clip to Screen's corner-based rectangle pushed in by its
                // offsets; width and height are the corner differences minus those offsets.
                g.setClip(Screen.clipBounds[0] + Screen.clipOffsetX, Screen.clipBounds[1] + Screen.clipOffsetY, (Screen.clipBounds[2] - Screen.clipBounds[0]) - Screen.clipOffsetX, (Screen.clipBounds[3] - Screen.clipBounds[1]) - Screen.clipOffsetY);
                break;
            default:
                g.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
                break;
        }
        switch (this.kind) {
            // Text prefers the looked-up id over the stored string. This branch never clears flag
            // 256, so it redraws on every paint.
            case 9:
                TextRenderer.setOffset(0);
                if (TextRenderer.isActive()) {
                    String str;
                    if (this.textId != -1) {
                        str = TextRenderer.lookupText(this.textId);
                    } else {
                        str = this.text;
                    }
                    TextRenderer.drawText(str, g, null, 0);
                }
                return;
            // Drawn at the base position, without offsets or motion, and then unflagged, so it is
            // drawn once until something marks it again.
            case 10:
            case 105:
                if (this.image != null) {
                    g.drawImage(this.image, this.baseX, this.baseY, 0);
                }
                clearFlags(256);
                return;
            case 12:
                if (this.textId >= 0) {
                    this.text = TextRenderer.lookupText(this.textId);
                }
                TextRenderer.setOffset(this.textOffset);
                // Wrapped to a 360-pixel width at the drawn position; offsetX and offsetY are not
                // applied here.
                TextRenderer.drawWrapped(this.text, g, 360, this.drawX, this.drawY, this.textAlign);
                return;
            case 13:
            case 16:
                // Draws the text as a row of digit glyphs (frames 31..40), anchored by textAlign
                int startX = 0;
                int totalWidth = 0;
                int totalHeight = 0;
                // The first pass measures the row: each digit's glyph width plus a 1 px gap, and
                // the tallest height. A non-digit makes parseInt throw and is skipped, both here
                // and in the drawing pass.
                for (int i = 0; i < this.text.length(); i++) {
                    try {
                        int val = Integer.parseInt(this.text.charAt(i) + "");
                        setFrame(31 + val);
                        totalWidth += getAnimation().getCharWidth(31 + val) + 1;
                        int height = getAnimation().getCharHeight(31 + val);
                        if (height > totalHeight) {
                            totalHeight = height;
                        }
                    } catch (Exception e) {
                    }
                }
                // BOTTOM wins over VCENTER and RIGHT over HCENTER. With none of them set, the row
                // hangs down and to the right of the point.
                if ((this.textAlign & Graphics.BOTTOM) != 0) {
                    offsetY -= totalHeight;
                } else if ((this.textAlign & Graphics.VCENTER) != 0) {
                    offsetY -= totalHeight >> 1;
                }
                // Example: with HCENTER and two glyphs 9 px wide, totalWidth is 20, so the row
                // starts 10 px left of the anchor.
                if ((this.textAlign & Graphics.RIGHT) != 0) {
                    offsetX -= totalWidth;
                } else if ((this.textAlign & Graphics.HCENTER) != 0) {
                    offsetX -= totalWidth >> 1;
                }
                // The second pass draws each glyph at a running x that grows by the same width
                // plus 1 used in the first pass, so the measured and drawn widths agree.
                for (int i2 = 0; i2 < this.text.length(); i2++) {
                    try {
                        int val2 = Integer.parseInt(this.text.charAt(i2) + "");
                        setFrame(31 + val2);
                        paintAt(g, dx + offsetX + startX, dy + offsetY);
                        startX += getAnimation().getCharWidth(31 + val2) + 1;
                    } catch (Exception e2) {
                    }
                }
                clearFlags(256);
                return;
            case 15:
                // A single pixel at the base position; step moves kind 15 down by 3 on each tick.
                g.setColor(COLORS[this.colorIndex]);
                g.drawLine(this.baseX, this.baseY, this.baseX, this.baseY);
                return;
            case 100:
                // The fill colour is 0 unless setFillColor changed it; the flag is cleared, so the
                // box is drawn once per marking.
                TextRenderer.drawBox(g, dx + offsetX, dy + offsetY, this.fillWidth, this.fillHeight);
                g.setColor(this.fillColor);
                g.fillRect(dx + offsetX, dy + offsetY, this.fillWidth, this.fillHeight);
                clearFlags(256);
                return;
        }
        // Default path for animated kinds: it forces any chosen frame and colour, then draws at
        // the drawn position plus the caller's offset.
        Animation anim = getAnimation();
        if (anim != null) {
            if (this.frameIndex >= 0) {
                anim.setFrame(this.frameIndex);
            }
            if (this.colorIndex >= 0) {
                anim.setColor(this.colorIndex);
            }
            paintAt(g, dx + offsetX, dy + offsetY);
            clearFlags(256);
        }
    }

    /**
     * Moves the drawn position first and then reports bounds, so the region Screen receives comes
     * from this tick's state.
     */
    public void step() {
        switch (this.kind) {
            case 2:
            case 104:
                moveToward(this.moveSpeed);
                break;
            case 3:
            case 5:
            case 6:
            case 16:
            case 100:
                moveToward(this.moveSpeed);
                break;
            case 15:
                // setPosition also resets drawX/drawY, so the moveToward call below returns at
                // once. Example: baseY 639 becomes 642, which is above 640, so the pixel wraps to
                // y 0.
                setPosition(this.baseX, this.baseY + 3);
                if (this.baseY > 640) {
                    setPosition(this.baseX, 0);
                }
                moveToward(this.moveSpeed);
                break;
            default:
                // Kinds without their own case move at 18 px per tick.
                moveToward(18);
                break;
        }
        if ((this.flags & 16) != 0 || this.animation == null) {
            return;
        }
        updateBounds();
    }

    /**
     * Does nothing while the sprite has no current frame; otherwise it computes the frame's
     * rectangle at the base position, hands it to Screen and marks the element for repaint.
     */
    public void updateBounds() {
        if (getAnimation() == null || getFrame() < 0) {
            return;
        }
        prepareBounds();
        this.bounds[0] = 0;
        this.bounds[1] = 0;
        this.bounds[2] = 0;
        this.bounds[3] = 0;
        this.animation.computeBounds(this.bounds, getFrame(), getVariant(), this.baseX, this.baseY, this.flags);
        Screen.addRegion(this.bounds);
        addFlags(256);
    }

    /**
     * Kinds 2 and 104 finish when animFrame reaches frameIndex + 6. Any kind also counts as done
     * when it has no frame, its animation has ended, or anchorY is -1.
     */
    public boolean isDone() {
        if (this.kind == 2 && this.animFrame == this.frameIndex + 6) {
            return true;
        }
        if (this.kind == 104 && this.animFrame == this.frameIndex + 6) {
            return true;
        }
        return getFrame() < 0 || isEnded() || this.anchorY == -1;
    }

    /**
     * Kept here as well as in the superclass so that isDone can read it.
     */
    public void setAnchorY(int frame, int y) {
        this.anchorY = y;
        super.setAnchorY(frame, y);
    }

    /**
     * Records the fallback frame that paintAt and getFrameBounds use; digit rows call this for
     * each glyph before drawing it.
     */
    public void setFrame(int i) {
        this.spriteFrame = i;
        if (getAnimation() != null) {
            setIndex(-1);
        }
    }

    public void addFlags(int flags) {
        this.flags |= flags;
    }

    public void clearFlags(int flags) {
        this.flags &= ~flags;
    }

    public boolean hasFlag(int flag) {
        return (this.flags & flag) != 0;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public void setMoveDirection(int direction) {
        this.moveDirection = direction;
    }

    // Picks one of eight directions (or -1 when already there) from the draw position to the target
    public void setTarget(int x, int y) {
        this.targetX = x;
        this.targetY = y;
        // Example: drawn at (10, 10) with a target of (20, 30): y grows and x grows, so the
        // direction is 7. moveToward only moves along directions 0 to 3.
        if (this.drawY < y) {
            if (this.drawX < x) {
                this.moveDirection = 7;
            } else if (this.drawX > x) {
                this.moveDirection = 6;
            } else {
                this.moveDirection = 1;
            }
        } else if (this.drawY > y) {
            if (this.drawX < x) {
                this.moveDirection = 5;
            } else if (this.drawX > x) {
                this.moveDirection = 4;
            } else {
                this.moveDirection = 0;
            }
        } else if (this.drawX < x) {
            this.moveDirection = 3;
        } else if (this.drawX > x) {
            this.moveDirection = 2;
        } else {
            this.moveDirection = -1;
        }
    }

    /**
     * Slides the drawn position toward the base by up to speed pixels and clamps it so it never
     * overshoots; the other axis is snapped to the base. Nothing happens once both coordinates
     * match.
     */
    public void moveToward(int speed) {
        if (this.baseX == this.drawX && this.baseY == this.drawY) {
            return;
        }
        // A kind 3 element with a pending target skips the slide: it invalidates the area around
        // its old spot, jumps to the base and clears the target.
        if (this.targetX != -1 && this.targetY != -1 && this.kind == 3) {
            Screen.invalidateRect(this.drawX - 18, this.drawY - 18, this.drawX + 37, this.drawY + 37);
            this.drawX = this.baseX;
            this.drawY = this.baseY;
            this.targetX = -1;
            this.targetY = -1;
            addFlags(256);
            return;
        }
        switch (this.moveDirection) {
            case 0:
                // Direction 0 moves up. Example: drawY 120, baseY 100, speed 12 gives 108 on the
                // first call, then 96, which is clamped to 100.
                this.drawY -= speed;
                if (this.drawY < this.baseY) {
                    this.drawY = this.baseY;
                }
                this.drawX = this.baseX;
                if (this.kind == 2 || this.kind == 3 || this.kind == 104) {
                    Screen.invalidateRect(this.drawX, this.drawY, this.drawX + 37, this.drawY + 55);
                }
                break;
            case 1:
                this.drawY += speed;
                if (this.drawY > this.baseY) {
                    this.drawY = this.baseY;
                }
                this.drawX = this.baseX;
                if (this.kind == 2 || this.kind == 3 || this.kind == 104) {
                    Screen.invalidateRect(this.drawX, this.drawY - 18, this.drawX + 37, this.drawY + 37);
                }
                break;
            case 2:
                this.drawX -= speed;
                if (this.drawX < this.baseX) {
                    this.drawX = this.baseX;
                }
                this.drawY = this.baseY;
                if (this.kind == 2 || this.kind == 3 || this.kind == 104) {
                    Screen.invalidateRect(this.drawX, this.drawY, this.drawX + 55, this.drawY + 37);
                }
                break;
            case 3:
                // Direction 3 invalidates before it moves, while the other directions invalidate
                // after moving. Any other direction value changes nothing but still sets the
                // repaint flag below.
                if (this.kind == 2 || this.kind == 3 || this.kind == 104) {
                    Screen.invalidateRect(this.drawX - 18, this.drawY, this.drawX + 37, this.drawY + 37);
                }
                this.drawX += speed;
                if (this.drawX > this.baseX) {
                    this.drawX = this.baseX;
                }
                this.drawY = this.baseY;
                break;
        }
        addFlags(256);
    }

    public boolean isAtPosition() {
        return this.baseX == this.drawX && this.baseY == this.drawY;
    }

    /**
     * Returns a new array on each call; it stays all zeros when there is neither a current frame
     * nor a spriteFrame.
     */
    public int[] getFrameBounds() {
        int[] rect = new int[4];
        if (getFrame() >= 0) {
            this.animation.computeBounds(rect, getFrame(), getVariant(), this.baseX, this.baseY, this.flags);
        } else if (this.spriteFrame >= 0) {
            this.animation.computeBounds(rect, this.spriteFrame, this.baseX, this.baseY, this.flags);
        }
        return rect;
    }

    /**
     * Stored for paint, which applies it to every kind except 2 and 104.
     */
    public void setClip(int x, int y, int w, int h) {
        this.clipX = x;
        this.clipY = y;
        this.clipWidth = w;
        this.clipHeight = h;
    }
}
