/*
 * Holds one animation's frame and action tables and draws its frames from shared image slots. read
 * fills per-frame module lists, bounding rectangles and attach points, plus per-action frame
 * sequences and five-int records, from a stream the caller supplies. loadResources uses animId to
 * find this animation's module table and image name in gfxdata.bin, loads the image into
 * SceneManager.animImages and raises that slot's lock count. draw needs both steps done, since it
 * combines per-frame module lists with the loaded module table and image. The rectangle and attach
 * getters mirror stored offsets into shared buffers, and release lowers the lock counts and drops
 * the loaded tables.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation
{

    /**
     * Reads a flag byte, the attach point count and the frame count, then per-frame modules, three
     * rectangles and attach points, then per-action frame lists each followed by five ints, all in
     * that fixed order.
     */
    public final void read(DataInputStream in)
        throws IOException
    {
        // Bits 0, 1 and 2 set the three flags; the flags are only recorded here.
        int flags = in.readUnsignedByte();
        hasManyModules = (flags & 1) != 0;
        hasLargeFrames = (flags & 2) != 0;
        hasManyFrames = (flags & 4) != 0;
        if(hasManyModules)
            (new StringBuffer()).append("[***注意]：动画").append(animId).append("有多模块Animation_HaveManyModules").toString();
        if(hasLargeFrames)
            (new StringBuffer()).append("[***注意]：动画").append(animId).append("有大帧Animation_HaveLargeFrames").toString();
        if(hasManyFrames)
            (new StringBuffer()).append("[***注意]：动画").append(animId).append("有多帧Animation_HaveManyFrames").toString();
        // Every frame carries the same number of attach points.
        attachCount = in.readUnsignedByte();
        int frameCount = in.readUnsignedShort();
        actionModules = new byte[frameCount][];
        visibleRects = new byte[frameCount][4];
        collisionRects = new byte[frameCount][4];
        attackRects = new byte[frameCount][4];
        // With no attach points, attachPoints keeps its previous value and attachBuffer is not
        // allocated.
        if(attachCount != 0)
        {
            attachPoints = new byte[frameCount][attachCount][2];
            attachBuffer = new int[attachCount][2];
        }
        for(int frame = 0; frame < frameCount; frame++)
        {
            int moduleCount = in.readUnsignedByte();
            // each entry: module index, module flags, x offset, y offset
            actionModules[frame] = new byte[moduleCount << 2];
            for(int m = 0; m < moduleCount; m++)
            {
                // Index and flags are read unsigned but stored as bytes, so 200 is kept as -56;
                // draw masks with 255 to get 200 back.
                actionModules[frame][m << 2] = (byte)in.readUnsignedByte();
                actionModules[frame][(m << 2) + 1] = (byte)in.readUnsignedByte();
                // Offsets are signed, -128..127 pixels from the draw anchor.
                actionModules[frame][(m << 2) + 2] = in.readByte();
                actionModules[frame][(m << 2) + 3] = in.readByte();
            }

            // Each rectangle holds four signed offsets from the anchor; the getters mirror entries
            // 0 and 2 as the horizontal bounds and 1 and 3 as the vertical ones.
            visibleRects[frame][0] = in.readByte();
            visibleRects[frame][1] = in.readByte();
            visibleRects[frame][2] = in.readByte();
            visibleRects[frame][3] = in.readByte();
            collisionRects[frame][0] = in.readByte();
            collisionRects[frame][1] = in.readByte();
            collisionRects[frame][2] = in.readByte();
            collisionRects[frame][3] = in.readByte();
            attackRects[frame][0] = in.readByte();
            attackRects[frame][1] = in.readByte();
            attackRects[frame][2] = in.readByte();
            attackRects[frame][3] = in.readByte();
            for(int p = 0; p < attachCount; p++)
            {
                attachPoints[frame][p][0] = in.readByte();
                attachPoints[frame][p][1] = in.readByte();
            }

        }

        int actionCount = in.readUnsignedShort();
        frameData = new short[actionCount][];
        mechModels = new int[actionCount][5];
        for(int action = 0; action < actionCount; action++)
        {
            // Each entry packs a frame index in the low byte and a duration in the high byte, so
            // 0x0305 means frame 5 for 3.
            int count = in.readUnsignedByte();
            frameData[action] = new short[count];
            for(int n = 0; n < count; n++)
                frameData[action][n] = (short)in.readUnsignedShort();

            // The five ints are kept as read and handed back whole by getMechModel.
            mechModels[action][0] = in.readInt();
            mechModels[action][1] = in.readInt();
            mechModels[action][2] = in.readInt();
            mechModels[action][3] = in.readInt();
            mechModels[action][4] = in.readInt();
        }

    }

    /**
     * animId must be set first because it selects the record. Any exception is swallowed, leaving
     * the fields set up to the failing step.
     */
    public final void loadResources()
    {
        try
        {
            DataInputStream in = ImageLoader.openResource("gfxdata.bin");
            int tableSize = in.readUnsignedShort();
            int offsets[] = new int[tableSize + 1];
            for(int n = 0; n < tableSize + 1; n++)
                offsets[n] = in.readInt();

            // Offsets count from the end of the table, so with offsets[animId] at 40 the stream
            // skips 40 bytes past the table to this record.
            in.skip(offsets[animId]);
            imageType = in.readUnsignedByte();
            in.skip(1L);
            imageSlot = in.readUnsignedShort();
            imageCount = in.readUnsignedShort();
            imageIndex = in.readUnsignedByte();
            // Only sheet-based records carry this flag byte; bit 3 marks large modules.
            if(imageType == 0)
            {
                hasLargeModules = (in.readUnsignedByte() & 8) != 0;
                if(hasLargeModules)
                    (new StringBuffer()).append("[***注意]：动画").append(animId).append("有大模块Animation_HaveLargeModules").toString();
            }
            int moduleCount = in.readUnsignedShort();
            // Type 0 modules hold x, y, width and height inside one sheet; type 1 modules hold
            // only width and height because each module is its own image.
            if(imageType == 0)
                moduleData = new byte[moduleCount << 2];
            else
                moduleData = new byte[moduleCount << 1];
            for(int m = 0; m < moduleCount; m++)
                if(imageType == 0)
                {
                    moduleData[m << 2] = (byte)in.readUnsignedByte();
                    moduleData[(m << 2) + 1] = (byte)in.readUnsignedByte();
                    moduleData[(m << 2) + 2] = (byte)in.readUnsignedByte();
                    moduleData[(m << 2) + 3] = (byte)in.readUnsignedByte();
                } else
                {
                    moduleData[m << 1] = (byte)in.readUnsignedByte();
                    moduleData[(m << 1) + 1] = (byte)in.readUnsignedByte();
                }

            // The record has now been read to its end at offsets[animId + 1], so skipping up to
            // offsets[tableSize] reaches the image table; with 60 and 200 it skips 140 bytes.
            in.skip(offsets[tableSize] - offsets[animId + 1]);
            int gfxCount = in.readUnsignedShort();
            int gfxOffsets[] = new int[gfxCount + 1];
            for(int n = 0; n < gfxCount + 1; n++)
                gfxOffsets[n] = in.readInt();

            // Each image entry starts with a UTF name, found by skipping to the imageIndex offset.
            in.skip(gfxOffsets[imageIndex]);
            if(imageType == 0)
            {
                SceneManager.animImages[imageSlot] = ImageLoader.loadImage(in.readUTF(), 0);
                // The lock count marks the slot as in use; release lowers it.
                SceneManager.imageLocks[imageSlot]++;
                imageWidth = SceneManager.animImages[imageSlot].getWidth();
                imageHeight = SceneManager.animImages[imageSlot].getHeight();
            } else
            if(imageType == 1)
            {
                // Frame n of the ".mi" set goes to slot imageSlot + n, which draw later picks by
                // module index.
                Image frames[] = ImageLoader.loadImageFrames((new StringBuffer()).append(in.readUTF()).append(".mi").toString(), 0);
                for(int n = 0; n < imageCount; n++)
                {
                    SceneManager.animImages[imageSlot + n] = frames[n];
                    SceneManager.imageLocks[imageSlot + n]++;
                }

            }
            in.close();
        }
        catch(Exception exception) { }
    }

    /**
     * Lowers the lock counts of imageCount slots starting at imageSlot. Afterwards draw and the
     * frame and rectangle getters throw NullPointerException, while getAttachPoints and
     * getMechModel return null.
     */
    public final void release()
    {
        for(int i = 0; i < imageCount; i++)
        {
            SceneManager.imageLocks[imageSlot + i]--;
            (new StringBuffer()).append("the references count of memory image ").append(imageSlot + i).append(" is less than 0").toString();
        }

        moduleData = null;
        actionModules = null;
        frameData = null;
        mechModels = null;
        visibleRects = null;
        collisionRects = null;
        attackRects = null;
        attachPoints = null;
    }

    public final int getFrameDuration(int action, int frame)
    {
        (new StringBuffer()).append("actionID ").append(action).append(" overflows in CAnimation.getFrameDuration").toString();
        (new StringBuffer()).append("embeddingFrameID ").append(frame).append(" overflows in CAnimation.getFrameDuration").toString();
        // Masking with 0xffff stops sign extension, so a stored 0x8105 gives 0x81, that is 129,
        // rather than a negative value.
        return (frameData[action][frame] & 0xffff) >> 8;
    }

    public final int getFrameId(int action, int frame)
    {
        (new StringBuffer()).append("actionID ").append(action).append(" overflows ").append(frameData.length).append(" in CAnimation.GetFrameID").toString();
        (new StringBuffer()).append("embeddingFrameID ").append(frame).append(" overflows in CAnimation.GetFrameID").toString();
        // The low byte is the frame index used by draw and the rectangle getters.
        return frameData[action][frame] & 255;
    }

    public final int getFrameCount(int action)
    {
        (new StringBuffer()).append("actionID ").append(action).append(" overflows in CAnimation.getFrameCount").toString();
        return frameData[action].length;
    }

    /**
     * Returns the shared rectBuffer, which all three rectangle getters overwrite, so callers copy
     * it before the next call. Flipping mirrors around the anchor and swaps the bounds: left -5
     * and right 12 become left -12 and right 5.
     */
    public final int[] getVisibleRect(int frame, boolean flipX, boolean flipY)
    {
        (new StringBuffer()).append("frameID ").append(frame).append(" overflows in CAnimation.GetVisibaleRect in animID = ").append(animId).toString();
        rectBuffer[0] = flipX ? -visibleRects[frame][2] : visibleRects[frame][0];
        rectBuffer[1] = flipY ? -visibleRects[frame][3] : visibleRects[frame][1];
        rectBuffer[2] = flipX ? -visibleRects[frame][0] : visibleRects[frame][2];
        rectBuffer[3] = flipY ? -visibleRects[frame][1] : visibleRects[frame][3];
        return rectBuffer;
    }

    /**
     * Same layout, mirroring and shared buffer as getVisibleRect.
     */
    public final int[] getColRect(int frame, boolean flipX, boolean flipY)
    {
        (new StringBuffer()).append("frameID ").append(frame).append(" overflows in CAnimation.GetColRect").toString();
        rectBuffer[0] = flipX ? -collisionRects[frame][2] : collisionRects[frame][0];
        rectBuffer[1] = flipY ? -collisionRects[frame][3] : collisionRects[frame][1];
        rectBuffer[2] = flipX ? -collisionRects[frame][0] : collisionRects[frame][2];
        rectBuffer[3] = flipY ? -collisionRects[frame][1] : collisionRects[frame][3];
        return rectBuffer;
    }

    /**
     * Same layout, mirroring and shared buffer as getVisibleRect.
     */
    public final int[] getAtkRect(int frame, boolean flipX, boolean flipY)
    {
        (new StringBuffer()).append("frameID ").append(frame).append(" overflows in CAnimation.GetAtkRect").toString();
        rectBuffer[0] = flipX ? -attackRects[frame][2] : attackRects[frame][0];
        rectBuffer[1] = flipY ? -attackRects[frame][3] : attackRects[frame][1];
        rectBuffer[2] = flipX ? -attackRects[frame][0] : attackRects[frame][2];
        rectBuffer[3] = flipY ? -attackRects[frame][1] : attackRects[frame][3];
        return rectBuffer;
    }

    /**
     * Returns null when attachPoints is null; otherwise fills and returns the shared attachBuffer
     * with one x, y row per point, negating x or y for each flip.
     */
    public final int[][] getAttachPoints(int frame, boolean flipX, boolean flipY)
    {
        if(attachPoints == null)
        {
            return null;
        } else
        {
            (new StringBuffer()).append("frameID ").append(frame).append(" overflows in CAnimation.GetAttachPoints").toString();
            for(int p = 0; p < attachPoints[frame].length; p++)
            {
                attachBuffer[p][0] = flipX ? -attachPoints[frame][p][0] : attachPoints[frame][p][0];
                attachBuffer[p][1] = flipY ? -attachPoints[frame][p][1] : attachPoints[frame][p][1];
            }

            return attachBuffer;
        }
    }

    public final int[] getMechModel(int action)
    {
        if(mechModels == null)
        {
            return null;
        } else
        {
            (new StringBuffer()).append("actionID ").append(action).append(" overflows in CAnimation.GetMechModel").toString();
            // The stored array itself is returned, so writes into it change this animation's data.
            return mechModels[action];
        }
    }

    /**
     * Draws every module of frame index frame at anchor x, y; boundedClip selects which clip
     * helper and, for sheets, which drawing path is used.
     */
    public final void draw(Graphics g, int x, int y, boolean flipX, boolean flipY, int frame, boolean boundedClip)
    {
        int srcX = 0;
        int srcY = 0;
        int width = 0;
        int height = 0;
        byte modules[] = actionModules[frame];
        final int length = modules.length;
        for(int n = 0; n < length; n += 4)
        {
            int module = modules[n] & indexMask;
            // Bit 0 mirrors the module horizontally and bit 1 vertically, XOR-ed with the caller's
            // flip so two flips cancel.
            int moduleFlags = modules[n + 1] & indexMask;
            if(imageType == 0)
            {
                srcX = moduleData[module << 2] & moduleMask;
                srcY = moduleData[(module << 2) + 1] & moduleMask;
                width = moduleData[(module << 2) + 2] & moduleMask;
                height = moduleData[(module << 2) + 3] & moduleMask;
                (new StringBuffer()).append("module ").append(module).append(" of animation ").append(animId).append(" is outside image").toString();
                (new StringBuffer()).append("module ").append(module).append(" of animation ").append(animId).append(" is outside image").toString();
            } else
            if(imageType == 1)
            {
                // Only the size is needed; the image itself is slot imageSlot + module.
                width = moduleData[module << 1] & moduleMask;
                height = moduleData[(module << 1) + 1] & moduleMask;
            }
            int drawX;
            int drawY;
            if(flipX)
                drawX = x - modules[n + 2];
            else
                drawX = x + modules[n + 2];
            if(flipY)
                drawY = y - modules[n + 3];
            else
                drawY = y + modules[n + 3];
            boolean flipModuleX = flipX ^ (moduleFlags & 1) != 0;
            boolean flipModuleY = flipY ^ (moduleFlags & 2) != 0;
            // Under the caller's flip a module ends at the mirrored offset instead of starting
            // there. With x 100, offset 10 and width 20, flipping X gives drawX 70, covering
            // 70..90, the mirror of 110..130. The module's own flip bits mirror only its image.
            if(flipX)
                drawX -= width;
            if(flipY)
                drawY -= height;
            // skip modules lying completely outside the 240x320 screen
            boolean visible;
            if(boundedClip)
                visible = drawX + width >= 0 && drawX < 240 && drawY + height >= 0 && drawY < 320;
            else
                visible = drawX + width >= 0 && drawX < 240 && drawY + height >= 0 && drawY < 320;
            if(visible)
                if(imageType == 0)
                {
                    if(boundedClip)
                    {
                        // The clip is set to the destination rectangle and the whole sheet is
                        // drawn shifted by the source corner, so only the module's part shows.
                        Image image = SceneManager.animImages[imageSlot];
                        int transform = GraphicsUtil.getFlipFlags(flipModuleX, flipModuleY);
                        int sy = srcY;
                        int sx = srcX;
                        GraphicsUtil.setClipBounded(g, drawX, drawY, width, height);
                        if(transform == 0)
                        {
                            g.drawImage(image, drawX - sx, drawY - sy, 0);
                        } 
                        else
                        {
                            // On a mirrored sheet the module sits at the opposite edge: sheet
                            // width 100, sx 10 and width 20 give sx 70.
                            if((transform & DirectGraphics.FLIP_HORIZONTAL) != 0)
                                sx = image.getWidth() - sx - width;
                            
                            if((transform & DirectGraphics.FLIP_VERTICAL) != 0)
                                sy = image.getHeight() - sy - height;
                            
                            // The flipped draw goes through Nokia's DirectGraphics, whose flip
                            // bits the transform is tested against.
                            DirectGraphics directgraphics = DirectUtils.getDirectGraphics(g);
                            directgraphics.drawImage(image, drawX - sx, drawY - sy, 0, transform);
                        }
                    } else
                    {
                        // Otherwise a helper draws only the source rectangle with the flip flags.
                        GraphicsUtil.drawImageTransformed(g, SceneManager.animImages[imageSlot], srcX, srcY, width, height, GraphicsUtil.getFlipFlags(flipModuleX, flipModuleY), drawX, drawY);
                    }
                } else
                if(imageType == 1)
                {
                    // Each module image is drawn inside a clip of the module's size.
                    if(boundedClip)
                        GraphicsUtil.setClipBounded(g, drawX, drawY, width, height);
                    else
                        GraphicsUtil.setClipClamped(g, drawX, drawY, width, height);
                    GraphicsUtil.drawImage(g, SceneManager.animImages[imageSlot + module], GraphicsUtil.getFlipFlags(flipModuleX, flipModuleY), drawX, drawY, 0);
                }
        }

    }

    /**
     * rectBuffer is allocated once here; attachBuffer is allocated by read only when frames have
     * attach points.
     */
    public Animation()
    {
        hasLargeModules = false;
        hasManyModules = false;
        hasLargeFrames = false;
        hasManyFrames = false;
        rectBuffer = new int[4];
    }

    /**
     * Selects this animation's record in gfxdata.bin.
     */
    public int animId;
    private int imageIndex;
    /**
     * First slot of SceneManager.animImages filled by loadResources.
     */
    private int imageSlot;
    private int imageCount;
    /**
     * 0 for one sheet with source rectangles, 1 for one image per module.
     */
    private int imageType;
    private int imageWidth;
    private int imageHeight;
    private byte moduleData[];
    /**
     * Masks a stored byte to its unsigned value 0..255.
     */
    private static int moduleMask = 255;
    private boolean hasLargeModules;
    private byte actionModules[][];
    private static int indexMask = 255;
    private boolean hasManyModules;
    private boolean hasLargeFrames;
    private byte visibleRects[][];
    private byte collisionRects[][];
    private byte attackRects[][];
    private byte attachPoints[][][];
    private int attachCount;
    /**
     * Shared result array of the three rectangle getters.
     */
    private int rectBuffer[];
    private int attachBuffer[][];
    /**
     * One packed frame-index and duration list per action.
     */
    private short frameData[][];
    private boolean hasManyFrames;
    private int mechModels[][];

}
