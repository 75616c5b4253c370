/*
 * Renders rain drops with OpenGL ES 1.x on a transparent GLSurfaceView that is its own renderer.
 * onSurfaceCreated sets additive blending, loads the drop texture and creates 1000 particles, and
 * onSurfaceChanged sets a 45-degree perspective projection. onDrawFrame draws each particle as a
 * textured square and then advances it. A particle's alpha is its remaining life, so drops fade
 * out and are reset to the origin with a new speed and fade rate once life falls below zero.
 */
package com.alviria.nynn.weather.effect.opengl.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.util.AttributeSet;

import com.alviria.nynn.R;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class glRainDayView extends GLSurfaceView implements GLSurfaceView.Renderer{
    //顶点缓存
    private FloatBuffer vertexBuffer;
    //纹理名称数组
    private int[] texture = new int[1];
    //二维纹理缓存
    private FloatBuffer textureBuffer;
    //纹理坐标
    private float[] textureCoordinate = { 0,0,
            1,0,
            0,1,
            1,1, };
    //最多生成的雨点个数
    private Particle particles[] = new Particle[1000];
    private Random random = new Random();
    //下落速度的缩放因子
    private float slowdown = 20.0f;
    /**
     * Added to every vertex z; with the -5 translation in onDrawFrame, quads sit at z -45, inside
     * the 0.1 to 200 depth range of the projection.
     */
    private float zoom = -40.0f;
    //雨点的颜色表
    private float[][] colors =
            { { 1.0f, 0.5f, 0.5f },
                    { 1.0f, 0.75f, 0.5f },
                    { 1.0f, 1.0f, 0.5f },
                    { 0.75f, 1.0f, 0.5f },
                    { 0.5f, 1.0f, 0.5f },
                    { 0.5f, 1.0f, 0.75f },
                    { 0.5f, 1.0f, 1.0f },
                    { 0.5f, 0.75f, 1.0f },
                    { 0.5f, 0.5f, 1.0f },
                    { 0.75f, 0.5f, 1.0f },
                    { 1.0f, 0.5f, 1.0f },
                    { 1.0f, 0.5f, 0.75f },};

    private Context context;
    public glRainDayView(Context context) {
        super(context);
        setZOrderOnTop(true);// 设置画布 背景透明
        // Requests 8 bits per RGBA channel, a 16-bit depth buffer and no stencil. The alpha
        // channel, the translucent format and z-order-on-top let the transparent clear colour show
        // what lies beneath. GLSurfaceView needs the config chooser set before setRenderer.
        this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        this.setRenderer(this);
        this.context = context;
    }

    public glRainDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setZOrderOnTop(true);// 设置画布 背景透明
        this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        this.setRenderer(this);
        this.context = context;
    }

    //将一个float数组格式化成顶点缓存类型
    private FloatBuffer formatFloatBuffer(float[] arr){
        // Four bytes per float in a direct, native-order buffer, as GL reads client arrays from
        // native memory; the position goes back to 0 so GL reads from the first element.
        ByteBuffer buffer = ByteBuffer.allocateDirect(arr.length*4);
        buffer.order(ByteOrder.nativeOrder());
        FloatBuffer float_buffer = buffer.asFloatBuffer();
        float_buffer.put(arr);
        float_buffer.position(0);
        return float_buffer;
    }

    private void initParticals(){
        for(int i=0;i<particles.length;i++){
            particles[i] = new Particle();
            particles[i].active = true;
            particles[i].life = 1.0f;
            // nextInt(10) gives 0..9, so the first fade is 0.003 to 0.012; at 0.012 a life of 1.0
            // lasts 84 frames before going negative.
            particles[i].fade = (random.nextInt(10)%100)/1000f+0.003f;
            particles[i].r = 255;
            particles[i].g = 255;
            particles[i].b = 255;
            particles[i].xi = 0.0f;
            // nextInt(100)%50 gives 0..49, so yi starts between -250 and 240; with the /200 step,
            // y moves by -1.25 to 1.2 units in the first frame.
            particles[i].yi = (random.nextInt(100)%50-25.0f)*10.0f;
            particles[i].zi = 0.0f;
            particles[i].xg = 0.0f;
            particles[i].yg = 0.8f;
            particles[i].zg = 0.0f;
        }
    }

    private void drawParticle(GL10 gl){
        for(int i=0;i<particles.length;i++){
            if(particles[i].active){
                // A unit square centred on the particle, ordered for GL_TRIANGLE_STRIP so its four
                // vertices form two triangles that take the four texture coordinates set in
                // onDrawFrame.
                float[] temVectex={
                        particles[i].x+0.5f,particles[i].y+0.5f,particles[i].z + zoom,
                        particles[i].x+0.5f,particles[i].y-0.5f,particles[i].z+zoom,
                        particles[i].x-0.5f,particles[i].y+0.5f,particles[i].z+zoom,
                        particles[i].x-0.5f,particles[i].y-0.5f,particles[i].z+zoom,
                };

                //设置当前颜色
                gl.glColor4f(particles[i].r, particles[i].g, particles[i].b, particles[i].life);
                //生成顶点缓存
                this.vertexBuffer = formatFloatBuffer(temVectex);
                //设置顶点数组
                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
                // 绘制矩形带
                gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, (temVectex.length)/3);

                //计算下一个雨点的坐标
                particles[i].y += particles[i].yi/(slowdown*10);
                // yg adds 0.8 to yi each frame, so the step in y grows by 0.004 per frame; for yi
                // -250 the step is -1.25 at first and -0.85 after 100 frames. Only y changes, so x
                // and z stay 0.
                particles[i].yi += particles[i].yg;

                // Life is also the alpha passed to glColor4f, so with GL_SRC_ALPHA, GL_ONE
                // blending a drop adds less light each frame until it vanishes.
                particles[i].life-=particles[i].fade;
                if(particles[i].life<0.0f){
                    particles[i].life = 1.0f;
                    // The reset fade uses nextInt(100), so later fade rates range from 0.003 to
                    // 0.102 per frame, a lifetime of roughly 10 to 334 frames.
                    particles[i].fade = (random.nextInt(100)%100)/1000.0f+0.003f;
                    particles[i].x = 0.0f;
                    particles[i].y = 0.0f;
                    particles[i].z = 0.0f;
                    particles[i].xi = 0.0f;
                    particles[i].yi = (random.nextInt(100)%50-25.0f)*10.0f;
                    particles[i].zi = 0.0f;
                    particles[i].xg = 0.0f;
                    particles[i].yg = 0.8f;
                    particles[i].zg = 0.0f;
                }
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        // Clearing to the fully transparent clear colour each frame keeps the view see-through
        // between drops.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        // 重置当前的模型观察矩阵
        gl.glLoadIdentity();
        // 启用顶点坐标数据
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        // 启用材质坐标数据
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        // 为画笔指定顶点纹理数据,这个非常重要
        textureBuffer = formatFloatBuffer(textureCoordinate);
        // One texture coordinate buffer serves every quad drawn this frame, since each quad has
        // the same four corners.
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
        //移动当前点
        gl.glTranslatef(0.0f,  0.0f, -5.0f);
        //绘制雨点
        drawParticle(gl);

        // 取消顶点坐标数据
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        // 取消材质坐标数据
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // 设置OpenGL场景的大小,(0,0)表示窗口内部视口的左下角，(w,h)指定了总的宽度和高度。
        if (height == 0)            // 防止被零除
        {
            // Height 1 keeps the width/height aspect ratio finite; for example, 1080 by 1920 gives
            // 0.5625.
            height = 1;                // 将Height设为1
        }
        gl.glViewport(0, 0, width, height);
        // 设置投影矩阵
        gl.glMatrixMode(GL10.GL_PROJECTION);
        // 重置矩阵
        gl.glLoadIdentity();
        // 设置透视投影
        GLU.gluPerspective(gl, 45.0f, (float) width / (float) height,
                0.1f, 200.0f);
        //把当前矩阵设置为模型观察矩阵
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        //启用阴影平滑
        gl.glShadeModel(GL10.GL_SMOOTH);
        //透明黑色背景
        gl.glClearColor(0f, 0f, 0f, 0f);
        //设置深度缓存
        gl.glClearDepthf(1.0f);
        //禁止深度检测
        gl.glDisable(GL10.GL_DEPTH_TEST);
        //启用混合
        gl.glEnable(GL10.GL_BLEND);
        //设置混合因子
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
        //透视修正使用最佳质量
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,
                GL10.GL_NICEST);

        // 启用纹理映射
        gl.glEnable(GL10.GL_TEXTURE_2D);

        //绑定纹理
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
        // The texture is made here, on the GL thread, once a context exists; particles are also
        // rebuilt whenever the surface is recreated.
        loadTexture(gl,context);

        initParticals();
    }

    /**
     * 将一个原始的图片转换成openGL ES的图片
     * 并生成纹理
     * @param gl
     */
    public void loadTexture(GL10 gl,Context context) {

        InputStream is = context.getResources().openRawResource(R.raw.rain_drop);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // gen一个纹理
        gl.glGenTextures(1, texture, 0);
        // 将纹理绑定入GPU
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
        //设置纹理属性
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
                GL10.GL_LINEAR);
        // Linear filtering for minification and magnification smooths the drop as perspective
        // scales its quad.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
                GL10.GL_LINEAR);

        // 通过texImage2D将位图转化为GL纹理
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        // 释放了该图片
        bitmap.recycle();
    }

    /**
     * 雨点结构体类
     *
     */
    class Particle{
        private boolean active; 	//是否激活
        private float life;			//这个雨点的“寿命”目前还有多少。
        private float fade;			//雨点消亡速度
        private float r;			//红
        private float g;			//绿
        private float b;			//蓝
        private float x;			//X轴位置
        private float y;			//Y轴位置
        private float z;			//Z轴位置
        private float xi;			//X轴方向
        private float yi;			//Y轴方向
        private float zi;			//Z轴方向
        private float xg;			//X轴加速度
        private float yg;			//Y轴加速度
        private float zg;			//Z轴加速度
    }
}
