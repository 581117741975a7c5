/*
 * Computes the points of a cubic Bezier curve for an Android value animation. The start and end
 * points come from the animator, and the two control points are fixed in the constructor. Each
 * point is a weighted sum of the four points with weights (1-t)^3, 3(1-t)^2·t, 3(1-t)·t^2 and t^3.
 * These weights always add up to 1, so t=0 returns the start point and t=1 returns the end point.
 */
package com.telvetec.childwatch.heart;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

/**
 * 三阶贝塞尔曲线的计算，求出动画轨迹上每个点的x，y坐标
 */
public class BezierEvaluator implements TypeEvaluator<PointF>{
    //两个控制点，通过调整点的位置可以调整贝塞尔曲线的形状
    private PointF pointF1,pointF2;
    /**
     * Only the references are stored, so moving either PointF later changes the curve for every
     * later evaluate call.
     */
    public BezierEvaluator(PointF pointF1,PointF pointF2){//构造函数，传两个控制点的坐标
        this.pointF1=pointF1;
        this.pointF2=pointF2;
    }

    /**
     * @see TypeEvaluator #evaluate(float, Object, Object)
     */
    @Override
    //得到每个时刻对应点的x y坐标
    public PointF evaluate(float time, PointF startValue, PointF endValue) {
        //startValue 是起点，endValue 是终点
        float timeLeft=1.0f-time;
        // A new PointF is made on every call, so callers may keep it. For example, at t=0.5 the
        // weights are 0.125, 0.375, 0.375 and 0.125; with start x 0, control x 100 and 100, and
        // end x 0, x comes out as 75.
        PointF point =new PointF();//结果
        //贝塞尔曲线的计算
        point.x=timeLeft*timeLeft*timeLeft*(startValue.x)
                +3*timeLeft*timeLeft*time*(pointF1.x)
                +3*timeLeft*time*time*(pointF2.x)
                +time*time*time*(endValue.x);

        point.y=timeLeft*timeLeft*timeLeft*(startValue.y)
                +3*timeLeft*timeLeft*time*(pointF1.y)
                +3*timeLeft*time*time*(pointF2.y)
                +time*time*time*(endValue.y);
        return point;
    }
}
