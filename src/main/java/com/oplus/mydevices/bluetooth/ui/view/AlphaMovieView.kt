/*
 * A MediaPlayer decodes into a Surface that wraps a SurfaceTexture owned by the GL renderer, and
 * each decoded frame triggers one redraw. The renderer creates that texture on the GL thread in
 * onSurfaceCreated and hands its Surface back to the player through the constructor callback, so
 * the player has no video output until the GL surface exists. Callers set a source, optionally set
 * looping, then start, pause and finally release. The first start after each setDataSource
 * prepares the player synchronously on the calling thread.
 */
package com.oplus.mydevices.bluetooth.ui.view

import android.content.Context
import android.graphics.PixelFormat
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.view.Surface
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * Plays a video from the app's assets over a transparent background. Each frame of such a video
 * holds the picture in its left half and the alpha mask (as grey levels) in its right half; the
 * view draws the picture with that mask as its transparency.
 */
class AlphaMovieView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : GLSurfaceView(context, attrs) {

    /**
     * One player serves the view's whole lifetime; setDataSource resets it rather than creating
     * another.
     */
    private val player = MediaPlayer()
    /**
     * The callback runs on the GL thread once the texture Surface exists and attaches it as the
     * player's video output.
     */
    private val renderer = AlphaRenderer { surface -> player.setSurface(surface) }
    /**
     * Cleared by every setDataSource, so the next start calls prepare exactly once for the new
     * source.
     */
    private var prepared = false
    private var hasSource = false

    init {
        // A GLES 2.0 context, which the shader program and the external OES texture sampler need.
        setEGLContextClientVersion(2)
        // The 8-bit alpha channel in the EGL config, together with the translucent holder format,
        // lets cleared pixels stay see-through. Both must be set before setRenderer.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0)
        holder.setFormat(PixelFormat.TRANSLUCENT)
        // Places the surface above the window, so the window's content shows through the
        // transparent parts of each frame.
        setZOrderOnTop(true)
        setRenderer(renderer)
        // Set after setRenderer, which GLSurfaceView requires. Frames are drawn only on request,
        // one per decoded video frame.
        renderMode = RENDERMODE_WHEN_DIRTY
        renderer.onFrameAvailable = { requestRender() }
    }

    /** Loads the asset [assetName]; the next [start] plays it from the beginning. */
    fun setDataSource(assetName: String) {
        // reset returns the player to its idle state, so a new source can be set even after an
        // earlier one has played.
        player.reset()
        prepared = false
        // use closes the asset descriptor once setDataSource returns; MediaPlayer allows the
        // caller to close it at that point.
        context.assets.openFd(assetName).use { fd ->
            player.setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
        }
        hasSource = true
    }

    fun setLooping(looping: Boolean) {
        player.isLooping = looping
    }

    /** Does nothing until a video is set. */
    fun start() {
        if (!hasSource) {
            return
        }
        if (!prepared) {
            // Synchronous prepare: it blocks the calling thread while the source is read.
            player.prepare()
            prepared = true
        }
        player.start()
    }

    fun pause() {
        // MediaPlayer.pause is valid only in some states, and this check limits it to a player
        // that is actually playing.
        if (player.isPlaying) {
            player.pause()
        }
    }

    /** Frees the player; the view can't play again afterwards. */
    fun release() {
        // The player is released before the Surface it draws into.
        player.release()
        renderer.release()
    }

    private class AlphaRenderer(private val onSurface: (Surface) -> Unit) : Renderer {
        var onFrameAvailable: () -> Unit = {}

        /**
         * A direct buffer in native byte order, as glVertexAttribPointer needs for client-side
         * arrays; the 16 floats take 64 bytes.
         */
        private val vertices: FloatBuffer = ByteBuffer.allocateDirect(QUAD.size * FLOAT_BYTES)
            .order(ByteOrder.nativeOrder()).asFloatBuffer().apply { put(QUAD).position(0) }
        private var program = 0
        private var textureId = 0
        private var surfaceTexture: SurfaceTexture? = null
        private var surface: Surface? = null
        /**
         * Filled each frame from the SurfaceTexture, so the shader maps s,t into the frame's
         * actual texture coordinates.
         */
        private val transform = FloatArray(16)

        override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
            program = buildProgram()
            val textures = IntArray(1)
            GLES20.glGenTextures(1, textures, 0)
            textureId = textures[0]
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
            val texture = SurfaceTexture(textureId)
            // Called on an arbitrary thread; it only forwards to requestRender, which may be
            // called from any thread.
            texture.setOnFrameAvailableListener { onFrameAvailable() }
            surfaceTexture = texture
            val newSurface = Surface(texture)
            surface = newSurface
            onSurface(newSurface)
        }

        override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
            // The viewport always covers the whole surface, so the video is stretched to the
            // view's size whatever its aspect ratio.
            GLES20.glViewport(0, 0, width, height)
        }

        override fun onDrawFrame(gl: GL10?) {
            val texture = surfaceTexture ?: return
            // updateTexImage latches the newest decoded frame into the texture and must run on the
            // GL thread with the context current, as it does here.
            texture.updateTexImage()
            texture.getTransformMatrix(transform)
            // Clearing to zero alpha keeps every pixel outside the drawn quad fully transparent.
            GLES20.glClearColor(0f, 0f, 0f, 0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            GLES20.glEnable(GLES20.GL_BLEND)
            // Premultiplied blending, matching the shader's output of color times alpha.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
            GLES20.glUseProgram(program)
            val position = GLES20.glGetAttribLocation(program, "aPosition")
            val texCoord = GLES20.glGetAttribLocation(program, "aTexCoord")
            vertices.position(0)
            // Each vertex is 4 floats (16 bytes). Buffer position 0 starts the x,y pair and
            // position 2 starts the s,t pair, and both are read with the same stride.
            GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, STRIDE, vertices)
            GLES20.glEnableVertexAttribArray(position)
            vertices.position(2)
            GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, STRIDE, vertices)
            GLES20.glEnableVertexAttribArray(texCoord)
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTransform"), 1, false, transform, 0)
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
            // Four vertices drawn as a strip make two triangles that cover the whole viewport.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        }

        fun release() {
            surface?.release()
            surfaceTexture?.release()
        }

        private fun buildProgram(): Int {
            val program = GLES20.glCreateProgram()
            GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER))
            GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER))
            GLES20.glLinkProgram(program)
            return program
        }

        private fun compile(type: Int, source: String): Int {
            val shader = GLES20.glCreateShader(type)
            GLES20.glShaderSource(shader, source)
            GLES20.glCompileShader(shader)
            return shader
        }
    }

    private companion object {
        const val FLOAT_BYTES = 4
        const val STRIDE = 4 * FLOAT_BYTES

        // x, y, s, t of a full-screen strip.
        val QUAD = floatArrayOf(
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f
        )

        /**
         * Positions pass through untransformed. The tex coord is multiplied by the SurfaceTexture
         * matrix before the fragment shader halves its x, so an x of 0.6 reads color at 0.3 and
         * alpha at 0.8. The mask's green channel serves as alpha because its grey levels hold the
         * same value in every channel.
         */
        const val VERTEX_SHADER = """
            attribute vec4 aPosition;
            attribute vec4 aTexCoord;
            uniform mat4 uTransform;
            varying vec2 vTexCoord;
            void main() {
                gl_Position = aPosition;
                vTexCoord = (uTransform * aTexCoord).xy;
            }
        """

        // The picture comes from the left half of the frame, its alpha from the right half.
        const val FRAGMENT_SHADER = """
            #extension GL_OES_EGL_image_external : require
            precision mediump float;
            uniform samplerExternalOES uTexture;
            varying vec2 vTexCoord;
            void main() {
                vec2 colorCoord = vec2(vTexCoord.x * 0.5, vTexCoord.y);
                vec2 alphaCoord = vec2(vTexCoord.x * 0.5 + 0.5, vTexCoord.y);
                vec3 color = texture2D(uTexture, colorCoord).rgb;
                float alpha = texture2D(uTexture, alphaCoord).g;
                gl_FragColor = vec4(color * alpha, alpha);
            }
        """
    }
}
