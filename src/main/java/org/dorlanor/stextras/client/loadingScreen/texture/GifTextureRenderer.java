/*
 * Turns a GIF resource into a set of registered textures, one per frame, and draws them in turn.
 * Frames are decoded by GifDecoder, re-encoded through PNG into NativeImages, wrapped in
 * DynamicTextures and registered with the texture manager under generated ids kept in
 * frameLocations. The public constructor does all of this at once and records any failure in
 * loadFailed. Alternatively, decodeAsync decodes on a background executor and fromDecoded then
 * registers the frames. Each renderNextFrame call advances a tick counter that picks the frame,
 * and unloadAll releases the textures.
 */
package org.dorlanor.stextras.client.loadingScreen.texture;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import javax.imageio.ImageIO;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.dorlanor.stextras.Stextras;
import org.dorlanor.stextras.client.loadingScreen.util.GifDecoder;
import org.lwjgl.opengl.GL14;

public class GifTextureRenderer {

    private final List<ResourceLocation> frameLocations = new ArrayList<>();
    private int frameCount;
    private int currentFrame;
    private final Minecraft mc;

    private int tick = 0;
    private final String textureBaseID;
    private int imageWidth;
    private int imageHeight;

    /**
     * Number of render calls each frame stays on screen, not a rate per second.
     */
    private int FRAME_RATE = 10;
    private boolean loadFailed = false;

    public GifTextureRenderer(ResourceLocation gifLocation, Minecraft minecraft) {
        this.mc = minecraft;

        // A random suffix keeps the texture ids of separate instances apart, e.g.
        // gif_4821_frame_0. With no namespace in the string, parse puts the id under minecraft.
        this.textureBaseID = "gif_" + Math.abs(new Random().nextInt());

        try (InputStream input = getStream(gifLocation)) {
            GifDecoder gifDecoder = new GifDecoder();
            gifDecoder.read(input);
            this.imageWidth = gifDecoder.getFrameSize().width;
            this.imageHeight = gifDecoder.getFrameSize().height;

            // A zero or negative size sends control to the catch below, leaving the renderer in
            // its failed state.
            if (this.imageWidth <= 0 || this.imageHeight <= 0) {
                throw new IOException("Invalid GIF size: " + this.imageWidth + "x" + this.imageHeight);
            }

            this.frameCount = gifDecoder.getFrameCount();
            this.currentFrame = 0;

            for (int i = 0; i < this.frameCount; i++) {
                BufferedImage frame = gifDecoder.getFrame(i);
                // Frames the decoder cannot produce are skipped, so the ids need not be contiguous
                // and frameCount is recounted after the loop.
                if (frame != null) {
                    NativeImage nativeImage = convertToNativeImage(frame);

                    DynamicTexture dynamicTexture = new DynamicTexture(nativeImage);

                    ResourceLocation frameLoc = ResourceLocation.parse(textureBaseID + "_frame_" + i);
                    mc.getTextureManager().register(frameLoc, dynamicTexture);

                    frameLocations.add(frameLoc);
                }
            }

            this.frameCount = frameLocations.size();
            Stextras.LOGGER.info("Loaded GIF {} with {} frames. Size: {}x{}", gifLocation, frameCount, imageWidth, imageHeight);

        } catch (Exception e) {
            Stextras.LOGGER.error("CRITICAL ERROR: Failed to decode gif {}", gifLocation, e);
            this.frameCount = 0;
            this.currentFrame = 0;
            this.loadFailed = true;
        }
    }

    /**
     * Only registers frames that decodeGif already produced, so no decoding happens here. The
     * frame list is non-empty because decodeGif rejects GIFs without readable frames.
     */
    private GifTextureRenderer(DecodedGif decodedGif, Minecraft minecraft) {
        this.mc = minecraft;
        this.textureBaseID = "gif_" + Math.abs(new Random().nextInt());
        this.imageWidth = decodedGif.imageWidth();
        this.imageHeight = decodedGif.imageHeight();

        for (int i = 0; i < decodedGif.frames().size(); i++) {
            NativeImage nativeImage = decodedGif.frames().get(i);

            DynamicTexture dynamicTexture = new DynamicTexture(nativeImage);
            ResourceLocation frameLoc = ResourceLocation.parse(textureBaseID + "_frame_" + i);

            mc.getTextureManager().register(frameLoc, dynamicTexture);
            frameLocations.add(frameLoc);
        }

        this.frameCount = frameLocations.size();
        this.currentFrame = 0;

        Stextras.LOGGER.info("Uploaded GIF {} with {} frames. Size: {}x{}", decodedGif.source(), frameCount, imageWidth, imageHeight);
    }

    /**
     * Decoding runs on the Util.backgroundExecutor() executor. Failures complete the future
     * exceptionally, wrapped in CompletionException. Pass the result to fromDecoded.
     */
    public static CompletableFuture<DecodedGif> decodeAsync(ResourceLocation gifLocation, Minecraft minecraft) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                return decodeGif(gifLocation, minecraft);
            } catch (Exception e) {
                // The lambda cannot throw checked exceptions, so an IOException from decodeGif is
                // wrapped before leaving it.
                throw new CompletionException(e);
            }
        }, Util.backgroundExecutor());
    }

    public static GifTextureRenderer fromDecoded(DecodedGif decodedGif, Minecraft minecraft) {
        return new GifTextureRenderer(decodedGif, minecraft);
    }

    private InputStream getStream(ResourceLocation location) throws IOException {
        return openStream(mc, location);
    }

    /**
     * Tries the resource manager first, then the classpath, so the GIF can still be found when the
     * manager does not list it. For example, stextras:textures/loadingscreen/image.gif maps to
     * /assets/stextras/textures/loadingscreen/image.gif.
     */
    private static InputStream openStream(Minecraft mc, ResourceLocation location) throws IOException {
        Optional<Resource> res = mc.getResourceManager().getResource(location);

        if (res.isPresent()) {
            return res.get().open();
        }

        String manualPath = "/assets/" + location.getNamespace() + "/" + location.getPath();
        InputStream stream = GifTextureRenderer.class.getResourceAsStream(manualPath);

        if (stream == null) {
            throw new IOException("Could not find resource via Manager OR ClassLoader: " + manualPath);
        }

        Stextras.LOGGER.info("Found GIF via Direct ClassLoader (Early Load): " + manualPath);
        return stream;
    }

    /**
     * Does the same decoding as the public constructor but without touching the texture manager.
     * It throws instead of leaving a failed renderer, including when every frame read returns
     * null.
     */
    private static DecodedGif decodeGif(ResourceLocation gifLocation, Minecraft minecraft) throws IOException {
        try (InputStream input = openStream(minecraft, gifLocation)) {
            GifDecoder gifDecoder = new GifDecoder();
            gifDecoder.read(input);

            int width = gifDecoder.getFrameSize().width;
            int height = gifDecoder.getFrameSize().height;

            if (width <= 0 || height <= 0) {
                throw new IOException("Invalid GIF size: " + width + "x" + height);
            }

            List<NativeImage> frames = new ArrayList<>();
            for (int i = 0; i < gifDecoder.getFrameCount(); i++) {
                BufferedImage frame = gifDecoder.getFrame(i);
                if (frame == null) {
                    continue;
                }

                frames.add(convertToNativeImage(frame));
            }

            if (frames.isEmpty()) {
                throw new IOException("GIF has no readable frames: " + gifLocation);
            }

            // List.copyOf gives the record an unmodifiable list.
            return new DecodedGif(gifLocation, width, height, List.copyOf(frames));
        }
    }

    public void registerFrames() {

    }

    public void renderNextFrame(GuiGraphics gfx, int screenWidth, int screenHeight, float alpha) {
        // A failed or empty GIF shows as an opaque red fill over the whole screen.
        if (loadFailed || frameCount == 0) {
            gfx.fill(0, 0, screenWidth, screenHeight, 0xFFFF0000);
            return;
        }

        // Each call counts one tick. With FRAME_RATE 10 the frame changes on every tenth call, and
        // with 3 frames index 2 wraps to (2 + 1) % 3 = 0.
        tick++;
        if (tick >= FRAME_RATE) {
            currentFrame = (currentFrame + 1) % frameCount;
            tick = 0;
        }

        RenderSystem.setShaderColor(1f, 1f, 1f, alpha);

        ResourceLocation location = frameLocations.get(currentFrame);
        // Samples the whole image, since the region and the texture size both equal the GIF size,
        // and stretches it to the full screen.
        gfx.blit(
                location,
                0,
                0,
                screenWidth,
                screenHeight,
                0.0F,
                0.0F,
                imageWidth,
                imageHeight,
                imageWidth,
                imageHeight
        );

        // Resets the shader color so later draws are not faded by alpha.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.defaultBlendFunc();

    }
    /**
     * Draws into the given rectangle instead of the full screen. Unlike the other overload, it
     * draws nothing at all when loading failed.
     */
    public void renderNextFrame(GuiGraphics gfx, int x, int y, int width, int height, float alpha, int clip) {
        if (loadFailed || frameCount == 0) {
            return;
        }

        tick++;
        if (tick >= FRAME_RATE) {
            currentFrame = (currentFrame + 1) % frameCount;
            tick = 0;
        }
        // Blending must be on for the alpha in the shader color to take effect. The default blend
        // function and an opaque white shader color are restored and blending turned off afterwards.
        RenderSystem.enableBlend();

        RenderSystem.blendEquation(GL14.GL_FUNC_ADD);
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        RenderSystem.setShaderColor(1f, 1f, 1f, alpha);

        ResourceLocation location = frameLocations.get(currentFrame);
        gfx.blit(
                location,
                x,
                y,
                width,
                height,
                0.0F,
                0.0F,
                imageWidth,
                imageHeight,
                imageWidth,
                imageHeight
        );

        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.defaultBlendFunc();

        RenderSystem.disableBlend();

    }

    /**
     * NativeImage reads encoded image data from a stream, so each frame is written as PNG bytes in
     * memory and read back. This costs one encode and one decode per frame.
     */
    private static NativeImage convertToNativeImage(BufferedImage bufferedImage) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ImageIO.write(bufferedImage, "png", os);
        try (InputStream is = new ByteArrayInputStream(os.toByteArray())) {
            return NativeImage.read(is);
        }
    }

    /**
     * Clearing the list makes a second call do nothing, since every id was released on the first.
     */
    public void unloadAll() {
        for (ResourceLocation loc : frameLocations) {
            mc.getTextureManager().release(loc);
        }
        frameLocations.clear();
    }

    /**
     * Carries the decoded frames from the background decode to fromDecoded, together with the
     * GIF's size and its source for logging.
     */
    public record DecodedGif(
            ResourceLocation source,
            int imageWidth,
            int imageHeight,
            List<NativeImage> frames
    ) {
    }
}
