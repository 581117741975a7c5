/*
 * Cuts a commute segment out of a sequence of location points by testing each point against two
 * circular fences, home and school, comparing MapUtils.getDistance with each fence radius.
 * calcHome2School finds the first home point and then walks forward to the first school point. On
 * the way, any later home point moves the start forward, so the segment begins at the last home
 * fix before arrival. calcSchool2Home does the same with the roles swapped. Each returns new Point
 * copies of the inclusive segment, or null when no such segment exists, and neither keeps state
 * between calls.
 */
package com.telvetec.childwatch.amap.activity.timehelper;

import com.telvetec.childwatch.litepal.model.Fence;
import com.telvetec.childwatch.litepal.model.Point;
import com.telvetec.childwatch.utils.MapUtils;

import java.util.ArrayList;
import java.util.List;

public class Trace{

    public static void main(String[] args){}

    /**
     * 从家到学校，轨迹算法
     */
    public static final List<Point> calcHome2School(List<Point> points, Fence home, Fence school){
        //取得起始点
        int homeIndex=-1;
        // -1 marks a fence that has not been reached yet, and the checks further down rely on that
        // sentinel.
        int schoolIndex=-1;

        // Null or single-point input falls through to return null. Because the end index must
        // exceed the start index, a returned segment has at least two points.
        if(null != points && points.size() > 1)
        {
            boolean isOnHome = false;
            // A point counts as inside a fence only when it is strictly closer than the radius, so
            // a point exactly on the boundary is outside.
            double distance = MapUtils.getDistance(points.get(0).getLat(), points.get(0).getLon(), home.getLat(), home.getLon());
            if(distance < home.getRadius())
            {
                isOnHome = true;
            }

            // When the first point is outside home, the scan starts at index 1 and stops at the
            // first inside point. If none is found, homeIndex stays -1 and the method returns
            // null.
            if(!isOnHome)
            {
                for(int i = 1; i < points.size(); ++i)
                {
                    distance = MapUtils.getDistance(points.get(i).getLat(), points.get(i).getLon(), home.getLat(), home.getLon());
                    if(distance < home.getRadius())
                    {
                        homeIndex = i;
                        break;
                    }
                }
            }
            else {
                homeIndex =0;
            }

            // The school search starts one past the home point, so the starting point is never
            // taken as the arrival, even when it lies inside both fences.
            if(homeIndex >= 0)
            {
                boolean isOnSchool = false;
                for(int i = homeIndex + 1; i < points.size(); ++i)
                {
                    distance = MapUtils.getDistance(points.get(i).getLat(), points.get(i).getLon(), school.getLat(), school.getLon());
                    if(distance < school.getRadius())
                    {
                        isOnSchool = true;
                        schoolIndex = i;
                        break;
                    }

                    // This check runs after the school test, so each later home fix moves the
                    // start forward while still en route. For example, with home fixes at 0 and 3
                    // and the first school fix at 7, the segment is points 3 to 7.
                    distance = MapUtils.getDistance(points.get(i).getLat(), points.get(i).getLon(), home.getLat(), home.getLon());
                    if(distance < home.getRadius())
                    {
                        homeIndex = i;
                    }
                }

                if(isOnSchool && schoolIndex > homeIndex)
                {
                    // subList is a view of the caller's list, so each point is copied into a new
                    // list and the result shares no Point objects with the input. Only latitude
                    // and longitude are copied here.
                    List<Point> ps = points.subList(homeIndex, schoolIndex + 1);
                    List<Point> pointList = new ArrayList<>();
                    for (Point point : ps)
                    {
                        Point temppoint = new Point();
                        temppoint.setLat(point.getLat());
                        temppoint.setLon(point.getLon());
                        pointList.add(temppoint);
                    }
                    return pointList;
                }
            }
        }

        // Reached when points is null or has fewer than two entries, when home is never entered,
        // or when school is never reached after home.
        return null;
    }

    /**
     * 从学校到家的轨迹
     */
    public static final List<Point> calcSchool2Home(List<Point> points, Fence home, Fence school)
    {
        //取得起始点
        int homeIndex=-1;
        // The same -1 sentinel is used here, with school as the start and home as the end.
        int schoolIndex=-1;

        // Unlike calcHome2School, null or single-point input is returned unchanged rather than as
        // null.
        if(null != points && points.size() > 1)
        {
            boolean isOnSchool = false;
            double distance = MapUtils.getDistance(points.get(0).getLat(), points.get(0).getLon(), school.getLat(), school.getLon());
            if(distance < school.getRadius())
            {
                isOnSchool = true;
            }

            if(!isOnSchool)
            {
                // Finds the first school point after index 0 when the track does not begin inside
                // school. If none is found, schoolIndex stays -1.
                for(int i = 1; i < points.size(); ++i)
                {
                    distance = MapUtils.getDistance(points.get(i).getLat(), points.get(i).getLon(), school.getLat(), school.getLon());
                    if(distance < school.getRadius())
                    {
                        schoolIndex = i;
                        break;
                    }
                }
            }
            else {
                schoolIndex =0;
            }

            if(schoolIndex >= 0)
            {
                boolean isOnHome = false;
                // Mirrors the forward scan in calcHome2School: the first home fix ends the
                // segment, and any school fix before it moves the start to that later point.
                for(int i = schoolIndex + 1; i < points.size(); ++i)
                {
                    distance = MapUtils.getDistance(points.get(i).getLat(), points.get(i).getLon(), home.getLat(), home.getLon());
                    if(distance < home.getRadius())
                    {
                        homeIndex = i;
                        isOnHome=true;
                        break;
                    }

                    distance = MapUtils.getDistance(points.get(i).getLat(), points.get(i).getLon(), school.getLat(), school.getLon());
                    if(distance < school.getRadius())
                    {
                        schoolIndex = i;
                    }
                }

                if(isOnHome && homeIndex > schoolIndex)
                {
                    List<Point> ps = points.subList(schoolIndex, homeIndex + 1);
                    List<Point> pointList = new ArrayList<>();
                    for (Point point : ps)
                    {
                        Point temppoint = new Point();
                        temppoint.setLat(point.getLat());
                        temppoint.setLon(point.getLon());
                        // This copy also carries date and time over to each new point, not just
                        // the coordinates.
                        temppoint.setDate(point.getDate());
                        temppoint.setTime(point.getTime());
                        pointList.add(temppoint);
                    }
                    return pointList;
                }
            }
            // Returned when school is never entered, or when home is never reached after it.
            return null;
        }
        return points;
    }



}
