/*
 * Builds GradientDrawable backgrounds in code: a two-colour diagonal gradient or a solid shape,
 * each with a corner radius and an optional outline.
 */
package com.torrorel.othertools;

import android.annotation.SuppressLint;
import android.graphics.drawable.GradientDrawable;

public class DrawableTools {

    @SuppressLint("WrongConstant")
    public static GradientDrawable getGradientDrawable(int Col1, int Col2,float CornerRaduis,
                                     boolean HaveStroke,int StrokeSize, int StrokeColor){
        int[] colors = {Col1, Col2};
        // Col1 starts at the top-left corner and blends into Col2 at the bottom-right.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setCornerRadius(CornerRaduis);
        if (HaveStroke){
            gd.setStroke(StrokeSize, StrokeColor);
        }
        return gd;
    }
    public static GradientDrawable getShape(int Shape,int Width , int Height , int Color ,float CornerRaduis ,
                            boolean HaveStroke,int StrokeSize, int StrokeColor)
    {
        GradientDrawable shape =  new GradientDrawable();
        // Shape goes straight to setShape, so it should be one of GradientDrawable's shape
        // constants such as RECTANGLE or OVAL; Width and Height become the intrinsic size in
        // pixels.
        shape.setShape(Shape);
        shape.setSize(Width, Height);
        shape.setColor(Color);
        shape.setCornerRadius(CornerRaduis);
        if (HaveStroke)
            shape.setStroke(StrokeSize, StrokeColor);
        return shape;
    }
}
