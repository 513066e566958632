// Stand-in of the Baidu map SDK (not served by any registry here): one route, its steps with their points,
// distance and duration computed from the coordinates.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.VehicleInfo;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a route step by step, timing each step as its length over a fixed speed (600 m walked
 * adds 500 s, 3 km ridden adds 600 s), where the SDK takes these figures from its route search.
 */
public class TransitRouteLine {
    public static class TransitStep {
        private final String instructions;
        private final VehicleInfo vehicleInfo;
        private final List<LatLng> wayPoints;

        TransitStep(String instructions, VehicleInfo vehicleInfo, List<LatLng> wayPoints) {
            this.instructions = instructions;
            this.vehicleInfo = vehicleInfo;
            this.wayPoints = wayPoints;
        }

        public String getInstructions() {
            return instructions;
        }

        /** 乘车一步的车辆，步行为 null */
        public VehicleInfo getVehicleInfo() {
            return vehicleInfo;
        }

        public List<LatLng> getWayPoints() {
            return wayPoints;
        }
    }

    private final List<TransitStep> steps = new ArrayList<>();
    private double distance, duration;

    /**
     * 加一步：距离为各点间大圆距离之和，步行按 1.2 米/秒、乘车按 5 米/秒（含停站）计时；
     * 不到 1 米的步行（起点或终点就在站上）不算一步。
     */
    void addStep(String what, VehicleInfo vehicle, List<LatLng> points) {
        double metres = 0;
        for (int i = 1; i < points.size(); i++) {
            metres += DistanceUtil.getDistance(points.get(i - 1), points.get(i));
        }
        if (vehicle == null && metres < 1) {
            return;
        }
        steps.add(new TransitStep(vehicle == null ? "步行约" + Math.round(metres) + "米，" + what : what, vehicle, points));
        distance += metres;
        duration += metres / (vehicle == null ? 1.2 : 5);
    }

    /** 米 */
    public int getDistance() {
        return (int) distance;
    }

    /** 秒 */
    public int getDuration() {
        return (int) duration;
    }

    public List<TransitStep> getAllStep() {
        return steps;
    }
}
