/*
 * Game object that is built from a short array record and picks a sprite, image, text or rectangle
 * by its numeric type, then moves and paints itself on the Screen. Each entity keeps a logical
 * position (posX, posY) and a drawn position (drawX, drawY), and update steps the drawn one toward
 * the logical one by speed while marking screen regions dirty through Screen. Flag 256 is set by
 * the constructor, movement steps and refreshBounds, and paint draws only while it is set,
 * clearing it for most types. Animated types draw through the base class animation, while
 * fixed-frame types keep a frameIndex that drawAt renders directly.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Entity extends BaseEntity {
    /**
     * Palette for type 15 dots, indexed by colorIndex, so colorIndex must be 0 to 4 for that type.
     */
    public static final int[] colors = { 0xF6FF00, 0xFF0000, 0xFF00FF, 0x00FF00, 0x0000FF };
    public int type = 0;
    /**
     * Taken from nextIndex in the constructor, so each entity gets a distinct, increasing number.
     */
    public int index = 0;
    public int animStart = -1;
    public int colorIndex = -1;
    public int direction = 0;
    /**
     * -1 means no target; setTarget sets both and picks direction, and moveTowardTarget clears
     * them again for type 3.
     */
    public int targetX = -1;
    public int targetY = -1;
    /**
     * Pixels per update passed to moveTowardTarget for types 2, 3, 5, 6, 15, 16, 100 and 104;
     * every other type moves 31 per update.
     */
    public int speed = 1;

    public Animation sprite;
    public Image image;
    /**
     * Loaded by the first type 10 entity and reused by every later one, whose data[3] is then not
     * read.
     */
    public static Image sharedImage;

    public Entity[] children;
    public Vector events = null;

    public int timer = 0;
    public int timerLimit = 10;
    public boolean enabled = false;
    public int stepCounter = -1;
    /**
     * Fixed sprite frame drawn when the animation has no current frame; -1 draws nothing.
     */
    private int frameIndex = -1;
    /**
     * Copy of the row last passed to setAnimFrame, read by isFinished.
     */
    private int animRow = 0;
    /**
     * Bit set also passed to the sprite drawing calls; 256 requests a repaint, 64 blocks paint and
     * 16 skips the bounds refresh in update.
     */
    private int flags = 0;
    private int rectColor = 0;
    private int rectWidth = 0;
    private int rectHeight = 0;

    private static int nextIndex = 0;

    /**
     * Where the entity is currently drawn; it trails posX/posY and is stepped toward them by
     * moveTowardTarget.
     */
    public int drawX = 0;
    public int drawY = 0;
    public int wrapWidth = 0;
    public int fontId = 0;
    public int textKey = 0;
    public int alignment = 0;
    public int fontStyle = 0;
    public String text = "";
    public int extra = 0;
    /**
     * Clip used by paint for every type except 2 and 104; it covers the full screen until setClip
     * changes it.
     */
    private int clipX = 0;
    private int clipY = 0;
    private int clipWidth = Screen.WIDTH;
    private int clipHeight = Screen.HEIGHT;
    /**
     * Reused by refreshBounds on each call; getBounds returns a fresh array instead.
     */
    int[] bounds = new int[4];

    /**
     * data holds type, x, y and then extra values; types 2, 8, 10, 13, 15, 16, 104 and 105 read
     * data[3], type 100 reads up to data[4], and types 9 and 12 read up to data[5].
     */
    public Entity(short[] data) {
        type = data[0];
        index = nextIndex++;
        posX = data[1];
        posY = data[2];
        // Drawn and logical positions start equal, so nothing moves until one of them changes.
        drawX = posX;
        drawY = posY;
        sprite = null;
        stepCounter = -1;
        frameIndex = -1;
        animRow = -1;
        switch (type) {
            case 1:
                Screen.loadAnimation(1);
                sprite = Screen.animations[1];
                break;
            case 2:
                Screen.loadAnimation(3);
                sprite = Screen.animations[3];
                frameIndex = 0;
                animStart = data[3];
                speed = 20;
                break;
            case 3:
                Screen.loadAnimation(5);
                sprite = Screen.animations[5];
                children = new Entity[2];
                stepCounter = 0;
                frameIndex = 0;
                animStart = -1;
                animRow = -1;
                speed = 31;
                break;
            case 4:
                Screen.loadAnimation(5);
                sprite = Screen.animations[5];
                frameIndex = 0;
                animStart = -1;
                animRow = -1;
                break;
            case 5:
                Screen.loadAnimation(6);
                sprite = Screen.animations[6];
                speed = 6;
                setSpriteFrame(0);
                break;
            case 6:
                Screen.loadAnimation(6);
                sprite = Screen.animations[6];
                speed = 6;
                setSpriteFrame(1);
                break;
            case 7:
                Screen.loadAnimation(0);
                sprite = Screen.animations[0];
                break;
            case 8:
                Screen.loadAnimation(2);
                sprite = Screen.animations[2];
                setSpriteFrame(data[3]);
                break;
            case 9:
                fontId = data[3];
                wrapWidth = data[4];
                textKey = data[5];
                // This local shadows the field, which stays empty; a textKey of -1 lays out an
                // empty string.
                String text = "";
                if (textKey != -1) {
                    text = TextRenderer.getText(textKey);
                }
                TextRenderer.layoutText(text, fontId, wrapWidth, posX, posY);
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
                sprite = Screen.animations[8];
                setSpriteFrame(1);
                break;
            case 12:
                alignment = data[3];
                fontStyle = data[4];
                textKey = data[5];
                break;
            case 16:
                // The shift comes after drawY was copied, so the entity starts drawn 186 below its
                // logical spot; with speed 20 and direction 0 the gap shrinks 166, 146 and so on
                // to 6, and the tenth update clamps it to zero.
                posY -= 186;
                speed = 20;
                // falls through
            case 13:
                Screen.loadAnimation(6);
                sprite = Screen.animations[6];
                setSpriteFrame(31);
                alignment = data[3];
                break;
            case 14:
                Screen.loadAnimation(6);
                sprite = Screen.animations[6];
                setSpriteFrame(30);
                break;
            case 15:
                colorIndex = data[3];
                speed = 31;
                break;
            case 100:
                rectWidth = data[3];
                rectHeight = data[4];
                rectColor = 0;
                speed = 16;
                break;
            case 102:
                Screen.loadAnimation(7);
                sprite = Screen.animations[7];
                stepCounter = -1;
                animRow = -1;
                break;
            case 104:
                Screen.loadAnimation(4);
                sprite = Screen.animations[4];
                frameIndex = 0;
                animStart = data[3];
                speed = 20;
                break;
            case 105:
                this.image = TextRenderer.loadImage("/2", data[3]);
                addFlags(256);
                break;
        }
        // Only sprite types reach this; stepCounter and animRow are -1 here except for type 3,
        // which starts at step 0.
        if (sprite != null) {
            setAnimation(sprite);
            setAnimFrame(stepCounter, animRow);
        }
        // Every new entity is marked for repaint, so its first paint draws it.
        addFlags(256);
    }

    public void setText(String text) {
        // Layout uses the current fontId, wrapWidth and logical position; types 13 and 16 draw the
        // stored text as digits, type 9 draws it when textKey is -1 and type 12 when textKey is
        // negative.
        TextRenderer.layoutText(text, fontId, wrapWidth, posX, posY);
        this.text = text;
    }

    public void setPosition(int x, int y) {
        // Both positions move together, so this is a jump with no stepped movement.
        posX = x;
        drawX = posX;
        posY = y;
        drawY = posY;
    }

    public void drawAt(Graphics g, int x, int y) {
        // Without a current animation frame the fixed frameIndex is drawn at the given spot;
        // drawSprite takes no coordinates, so in the other branch the logical position is swapped
        // to x, y for the call and then restored.
        if (getAnimation() == null || getCurrentFrame() < 0) {
            if (frameIndex >= 0) {
                sprite.drawFrame(g, frameIndex, x, y, flags, 0, 0, false);
            }
        } else {
            int tx = posX;
            int ty = posY;
            posX = x;
            posY = y;
            drawSprite();
            posX = tx;
            posY = ty;
        }
    }

    public void paint(Graphics g, int ox, int oy) {
        if (!hasFlag(64) && hasFlag(256)) {
            int tx = posX;
            int ty = posY;
            // Either way tx and ty end up equal to drawX and drawY, since each keeps posX or posY
            // only when the two already match.
            if (drawX != posX) {
                tx = drawX;
            }
            if (drawY != posY) {
                ty = drawY;
            }
            
            switch (this.type) {
              case 2:
              case 104:
                // Screen.clipBounds is read as left, top, right, bottom and shifted by the screen
                // offset; bounds 10, 20, 200, 300 with offset 5, 5 give a clip at 15, 25 sized 185
                // by 275.
                g.setClip(Screen.clipBounds[0] + Screen.offsetX, Screen.clipBounds[1] + Screen.offsetY,
                          Screen.clipBounds[2] - Screen.clipBounds[0] - Screen.offsetX,
                          Screen.clipBounds[3] - Screen.clipBounds[1] - Screen.offsetY);
                break;
              default:
                g.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
            }
            
            // Types that clear 256 draw once per request; types 9, 12 and 15 keep the flag and
            // redraw on every paint.
            switch (this.type) {
              case 105:
              case 10:
                if (this.image != null) {
                    // Images are drawn at the logical position and ignore ox, oy and the drawn
                    // position.
                    g.drawImage(this.image, this.posX, this.posY, 0);
                }
                clearFlags(256);
                break;
              case 100:
                // The backdrop is drawn first and the rectangle filled over it in rectColor, which
                // is 0 unless setRectColor changed it.
                TextRenderer.drawBackdrop(g, tx + ox, ty + oy, rectWidth, rectHeight);
                g.setColor(rectColor);
                g.fillRect(tx + ox, ty + oy, rectWidth, rectHeight);
                clearFlags(256);
                break;
              case 9:
                TextRenderer.setFont(0);
                // Font 0 is selected before the ready check; when textKey is set its current
                // string is drawn instead of the stored text.
                if (TextRenderer.isReady()) {
                    String renderText;
                    if (textKey != -1) {
                        renderText = TextRenderer.getText(textKey);
                    } else {
                        renderText = text;
                    }
                    TextRenderer.drawText(renderText, g, null, 0);
                }
                break;
              case 13:
              case 16:
                // text holds digits drawn with sprite frames 31..40
                int totalWidth = 0;
                int maxHeight = 0;
                for (int i = 0; i < text.length(); i++) {
                    try {
                        // Characters that are not digits make parseInt throw and are skipped; each
                        // digit adds its glyph width plus a 1 pixel gap.
                        int digitValue = Integer.parseInt(text.charAt(i) + "");
                        setSpriteFrame(31 + digitValue);
                        totalWidth += getAnimation().getCharWidth(31 + digitValue) + 1;
                        int charHeight = getAnimation().getCharHeight(31 + digitValue);
                        if (charHeight > maxHeight) {
                            maxHeight = charHeight;
                        }
                    } catch (Exception ex) {}
                }
                // BOTTOM lifts by the full height and VCENTER by half; RIGHT shifts left by the full
                // width and HCENTER by half. Two glyphs 10 wide give totalWidth 22, so centring
                // moves ox left by 11.
                if ((alignment & Graphics.BOTTOM) != 0) {
                    oy -= maxHeight;
                } else if ((alignment & Graphics.VCENTER) != 0) {
                    oy -= maxHeight >> 1;
                }
                if ((alignment & Graphics.RIGHT) != 0) {
                    ox -= totalWidth;
                } else if ((alignment & Graphics.HCENTER) != 0) {
                    ox -= totalWidth >> 1;
                }
                // Reset so the second pass places each glyph at the running offset after
                // alignment.
                totalWidth = 0;
                for (int i = 0; i < text.length(); i++) {
                    try {
                        int digitValue = Integer.parseInt(text.charAt(i) + "");
                        setSpriteFrame(31 + digitValue);
                        drawAt(g, tx + ox + totalWidth, ty + oy);
                        totalWidth += getAnimation().getCharWidth(31 + digitValue) + 1;
                    } catch (Exception ex) {}
                }
                clearFlags(256);
                break;
              case 15:
                g.setColor(colors[colorIndex]);
                // A line from a point to itself, so a single dot at the logical position.
                g.drawLine(this.posX, this.posY, this.posX, this.posY);
                break;
              case 12:
                if (textKey >= 0) {
                    // A non-negative key overwrites the stored text with the looked-up string on
                    // every paint.
                    text = TextRenderer.getText(textKey);
                }
                TextRenderer.setFont(fontStyle);
                // Aligned against the full screen width at the drawn position, without ox and oy.
                TextRenderer.drawTextAt(text, g, Screen.WIDTH, drawX, drawY, alignment);
                break;
              default:
                Animation anim = getAnimation();
                if (anim == null) {
                    // Returns without clearing 256, so the entity stays pending.
                    return;
                }
                // animStart and colorIndex are pushed into the animation before each draw only
                // when they are not negative.
                if (animStart >= 0) {
                    anim.setFrame(animStart);
                }
                if (colorIndex >= 0) {
                    anim.setPaletteIndex(colorIndex);
                }
                drawAt(g, tx + ox, ty + oy);
                clearFlags(256);
            }
        }
    }

    public void update() {
        switch (this.type) {
          case 2:
          case 104:
            moveTowardTarget(speed);
            break;
          case 15:
            // setPosition moves both positions, so a type 15 dot jumps 3 pixels down per update
            // and restarts at y 0 once below Screen.HEIGHT; the following move then finds nothing
            // to do.
            setPosition(posX, posY + 3);
            if (posY > Screen.HEIGHT) {
                setPosition(posX, 0);
            }
            moveTowardTarget(speed);
            break;
          case 3:
          case 5:
          case 6:
          case 16:
          case 100:
            moveTowardTarget(speed);
            break;
          default:
            // A 31 pixel step closes any gap of 31 or less in one update.
            moveTowardTarget(31);
        }
        // Bounds are refreshed after moving unless flag 16 is set.
        if ((flags & 16) == 0 && sprite != null) {
            refreshBounds();
        }
    }

    public void refreshBounds() {
        if (getAnimation() == null || getCurrentFrame() < 0) {
            return;
        }
        // The base bounds are reset and the array zeroed before the frame bounds are written; the
        // result goes to Screen.flushBounds and the entity is marked for repaint.
        resetBounds();
        bounds[0] = bounds[1] = bounds[2] = bounds[3] = 0;
        sprite.getFrameBounds(bounds, getCurrentFrame(), getFrameRow(), posX, posY, flags);
        Screen.flushBounds(bounds);
        addFlags(256);
    }

    public boolean isFinished() {
        // Types 2 and 104 finish when stepCounter is exactly six past animStart; otherwise an
        // entity finishes when it has no frame, is hidden or has row -1.
        if (this.type == 2 && this.stepCounter == this.animStart + 6) {
            return true;
        } else if (this.type == 104 && this.stepCounter == this.animStart + 6) {
            return true;
        } else {
            return getCurrentFrame() < 0 || isHidden() || animRow == -1;
        }
    }

    public void setAnimFrame(int stepCounter, int animRow) {
        // The row is kept locally because isFinished tests it for -1.
        this.animRow = animRow;
        super.setAnimFrame(stepCounter, animRow);
    }

    public void setSpriteFrame(int frameIndex) {
        this.frameIndex = frameIndex;
        // The animation frame is set to -1 so drawAt, which checks for a negative current frame,
        // falls back to frameIndex.
        if (getAnimation() != null) {
            setFrame(-1);
        }
    }

    public void addFlags(int flags) {
        this.flags |= flags;
    }

    public void clearFlags(int flags) {
        this.flags &= ~flags;
    }

    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public void setRectColor(int c) {
        rectColor = c;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setTarget(int targetX, int targetY) {
        this.targetX = targetX;
        this.targetY = targetY;
        // Direction codes, from the drawn position toward the target with y growing downward: 0
        // up, 1 down, 2 left, 3 right, 4 up-left, 5 up-right, 6 down-left, 7 down-right, -1
        // already there; moveTowardTarget steps only codes 0 to 3.
        if (drawY < targetY) {
            if (drawX < targetX) {
                direction = 7;
            } else if (drawX > targetX) {
                direction = 6;
            } else {
                direction = 1;
            }
        } else if (drawY > targetY) {
            if (drawX < targetX) {
                direction = 5;
            } else if (drawX > targetX) {
                direction = 4;
            } else {
                direction = 0;
            }
        } else if (drawX < targetX) {
            direction = 3;
        } else if (drawX > targetX) {
            direction = 2;
        } else {
            direction = -1;
        }
    }

    public void moveTowardTarget(int distance) {
        // Movement heads for posX, posY rather than targetX/targetY, and stops once the drawn
        // position matches them.
        if (posX == drawX && posY == drawY) {
            return;
        }
        // Type 3 with a target does not step: it dirties a region around its old drawn spot, snaps
        // to the logical position and drops the target.
        if (targetX != -1 && targetY != -1 && type == 3) {
            Screen.addDirtyRect(drawX - 31, drawY - 31, drawX + 62, drawY + 62);
            drawX = posX;
            drawY = posY;
            targetX = -1;
            targetY = -1;
            addFlags(256);
            return;
        }
        // Each case steps one axis by distance, clamps at the logical position and copies the
        // other axis; direction 0 with drawY 100, posY 90 and distance 31 gives 69, clamped to 90.
        // Diagonal codes and -1 move nothing but still request a repaint.
        switch (direction) {
          case 0:
            drawY -= distance;
            if (drawY < posY) {
                drawY = posY;
            }
            drawX = posX;
            if (type == 2 || type == 3 || type == 104) {
                // Types 2, 3 and 104 also dirty a region spanning the new spot plus 31 pixels on
                // the side it came from.
                Screen.addDirtyRect(drawX, drawY, drawX + 62, drawY + 93);
            }
            break;
          case 1:
            drawY += distance;
            if (drawY > posY) {
                drawY = posY;
            }
            drawX = posX;
            if (type == 2 || type == 3 || type == 104) {
                Screen.addDirtyRect(drawX, drawY - 31, drawX + 62, drawY + 62);
            }
            break;
          case 2:
            drawX -= distance;
            if (drawX < posX) {
                drawX = posX;
            }
            drawY = posY;
            if (type == 2 || type == 3 || type == 104) {
                Screen.addDirtyRect(drawX, drawY, drawX + 93, drawY + 62);
            }
            break;
          case 3:
            // Here the region is taken before the step, around the old drawn spot.
            if (type == 2 || type == 3 || type == 104) {
                Screen.addDirtyRect(drawX - 31, drawY, drawX + 62, drawY + 62);
            }
            drawX += distance;
            if (drawX > posX) {
                drawX = posX;
            }
            drawY = posY;
        }
        addFlags(256);
    }

    public boolean isAtTarget() {
        // Compares only the drawn and logical positions; targetX/targetY play no part.
        return posX == drawX && posY == drawY;
    }

    public int[] getBounds() {
        // A new array each call; it stays all zeros when there is neither an animation frame nor a
        // fixed frame.
        int[] bounds = new int[4];
        if (getCurrentFrame() >= 0) {
            sprite.getFrameBounds(bounds, getCurrentFrame(), getFrameRow(), posX, posY, flags);
        } else if (frameIndex >= 0) {
            sprite.getFrameBounds(bounds, frameIndex, posX, posY, flags);
        }
        return bounds;
    }

    public void setClip(int x, int y, int width, int height) {
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
    }
}
