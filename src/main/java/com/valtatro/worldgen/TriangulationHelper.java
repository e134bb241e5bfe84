/*
 * Estimates a hidden point from up to three sample stations, each turned into a circle around its
 * position. Station.of maps an ore reading to a circle radius and an error margin, and calculate
 * dispatches on how many stations there are. The two- and three-station solvers intersect circles,
 * and the three-station case refines the candidates by gradient steps against all circles. Each
 * solver then reports either one point or two ambiguous candidates in a Result with a margin and
 * status text.
 */
package com.valtatro.worldgen;

import java.util.List;

public class TriangulationHelper
{
    public record Station(int x, int z, double percentage, double radius, double errorMargin)
    {
        /**
         * A stronger reading gives a smaller circle. The reading, taken relative to the strongest
         * mineral, is cube-rooted, scaled by total/12 and mapped from 15000 down to 100. For pct
         * 3, total 6 and max 6: ratio 0.5, cube root about 0.794, pOre about 0.397, radius about
         * 9087 and error about 111. A reading of 0 or below gives the widest circle, 15000 with
         * margin 250.
         */
        public static Station of(int x, int z, double pct, double totalMineral, double maxMineralPct) {
            if (pct <= 0.0) {
                return new Station(x, z, 0.0D, 15000D, 250.0D);
            }
            // The total is clamped to 0.01..12; when the total is not positive, the reading itself
            // is used as the total.
            double tot = Math.max(0.01, Math.min(12.0, totalMineral > 0.0 ? totalMineral : pct));
            double mx = maxMineralPct > 0.0 ? Math.max(pct, maxMineralPct) : Math.max(pct, tot);
            
            double ratio = Math.min(1.0, Math.max(0.0001, pct / mx));
            double pRatio = Math.cbrt(ratio); // 非線性感測距離縮放
            
            double pMax = tot / 12.0;
            double pOre = Math.min(1.0, Math.max(0.0, pMax * pRatio));
            
            double r = 15000D - 14900D * pOre;
            r = Math.max(100D, Math.min(15000D, r));
            
            // The error falls linearly from 155 at pOre 0 to 45 at pOre 1.
            double err = Math.max(35.0, Math.min(250.0, 45.0 + (1.0 - pOre) * 110.0));
            return new Station(x, z, pct, r, err);
        }

        public static Station of(int x, int z, double pct) {
            return of(x, z, pct, pct, pct);
        }
    }

    public record Point(int x, int z)
    {

    }

    public record Result(boolean resolved, Point singleSolution, Point candidateA, Point candidateB,
                         int errorMargin, int stationCount, String statusMessage)
    {

    }

    /**
     * A single station yields only a radius, so its own position is returned as candidate A.
     * Stations after the third are ignored.
     */
    public static Result calculate(List<Station> stations)
    {
        if (stations == null || stations.isEmpty())
        {
            return new Result(false, null, null, null, 0, 0, "No stations provided");
        }
        if (stations.size() == 1)
        {
            Station s = stations.get(0);
            return new Result(false, null, new Point(s.x, s.z), null,
                    (int) Math.round(s.radius), 1, String.format("Station 1: Estimated radius %.0fm (Need 2nd station)", s.radius));
        }
        if (stations.size() == 2)
        {
            return solveTwo(stations.get(0), stations.get(1));
        }
        return solveThree(stations.get(0), stations.get(1), stations.get(2));
    }

    public static Result solveTwo(Station s1, Station s2)
    {
        List<double[]> pts = intersectCircles(s1.x, s1.z, s1.radius, s2.x, s2.z, s2.radius);
        // The margin is the mean of the two stations' error margins.
        int margin = (int) Math.round((s1.errorMargin + s2.errorMargin) / 2.0);
        // intersectCircles returns nothing only when the centers coincide; every other case gives
        // two points.
        if (pts.isEmpty())
        {
            return new Result(false, null, new Point(s1.x, s1.z), null,
                    margin, 2, "Concentric or duplicate stations");
        }
        double[] pA = pts.get(0);
        double[] pB = pts.get(1);
        double distAB = Math.hypot(pA[0] - pB[0], pA[1] - pB[1]);
        Point ptA = new Point((int) Math.round(pA[0]), (int) Math.round(pA[1]));
        Point ptB = new Point((int) Math.round(pB[0]), (int) Math.round(pB[1]));
        // Points within 32 blocks of each other, or equal after rounding, count as one fix. This
        // is what happens when the circles were forced to touch.
        if (distAB <= 32.0 || ptA.equals(ptB))
        {
            return new Result(true, ptA, null, null,
                    margin, 2, "Single intersection");
        }

        
        // When every reading is below 3 percent, the ambiguity is reported as low ore intensity.
        double maxIntensity = Math.max(s1.percentage(), s2.percentage());
        boolean hasIntensity = maxIntensity >= 3.0;
        
        String reason = !hasIntensity ? "low ore intensity" : "Two ambiguous candidates";
        return new Result(false, null, ptA, ptB, margin, 2, reason);
    }

    private static Result solveThree(Station s1, Station s2, Station s3)
    {
        List<Station> all = List.of(s1, s2, s3);
        // The longest side becomes the base sa-sb, and sc is the opposite vertex; altitude is sc's
        // distance from that base. For (0,0), (300,0), (150,100): base 300, area 15000, altitude
        // 100.
        double d12 = Math.hypot(s2.x - s1.x, s2.z - s1.z);
        double d23 = Math.hypot(s3.x - s2.x, s3.z - s2.z);
        double d31 = Math.hypot(s1.x - s3.x, s1.z - s3.z);
        Station sa = s1;
        Station sb = s2;
        Station sc = s3;
        double maxBase = d12;
        if (d23 > maxBase)
        {
            sa = s2;
            sb = s3;
            sc = s1;
            maxBase = d23;
        }
        if (d31 > maxBase)
        {
            sa = s3;
            sb = s1;
            sc = s2;
            maxBase = d31;
        }
        double cross = Math.abs((double) (sb.x - sa.x) * (sc.z - sa.z) - (double) (sb.z - sa.z) * (sc.x - sa.x));
        double area = 0.5 * cross;
        double altitude = maxBase > 0.0001 ? (2.0 * area / maxBase) : 0.0;
        // Only the base circles are intersected; the third station enters through refinement and
        // the residuals.
        List<double[]> rawPts = intersectCircles(sa.x, sa.z, sa.radius, sb.x, sb.z, sb.radius);
        int baseMargin = (int) Math.round((s1.errorMargin + s2.errorMargin + s3.errorMargin) / 3.0);
        if (rawPts.isEmpty())
        {
            // Base centers can only coincide here if all three stations coincide, because the base
            // is the longest side. That case falls back to the two-station answer.
            return solveTwo(sa, sb);
        }
        double[] q1 = refinePoint(rawPts.get(0), all);
        double[] q2 = refinePoint(rawPts.get(1), all);
        double res1 = computeResidual(q1, all);
        double res2 = computeResidual(q2, all);
        double[] bestQ = res1 <= res2 ? q1 : q2;
        double bestRes = Math.min(res1, res2);
        double otherRes = Math.max(res1, res2);
        Point ptA = new Point((int) Math.round(q1[0]), (int) Math.round(q1[1]));
        Point ptB = new Point((int) Math.round(q2[0]), (int) Math.round(q2[1]));
        double distAB = Math.hypot(q1[0] - q2[0], q1[1] - q2[1]);
        if (distAB <= 32.0 || ptA.equals(ptB))
        {
            Point singlePt = res1 <= res2 ? ptA : ptB;
            int margin = Math.max(35, (int) Math.round(bestRes + baseMargin * 0.5));
            return new Result(true, singlePt, null, null,
                    margin, 3, "High confidence trilateration (1 pinpoint)");
        }

        
        double maxIntensity = Math.max(s1.percentage(), Math.max(s2.percentage(), s3.percentage()));
        boolean hasIntensity = maxIntensity >= 3.0;
        
        // A single point is chosen only when all four tests pass. The triangle must be wide (base
        // at least 200, altitude at least 60), the two fits must differ clearly, the better fit
        // must be off by at most 180 blocks on average, and some reading must reach 3 percent.
        boolean hasSeparation = maxBase >= 200.0 && altitude >= 60.0;
        boolean isDistinct = (otherRes - bestRes) > 100.0 || otherRes > (2.0 * bestRes + 60.0);
        boolean isGoodFit = bestRes <= 180.0;
        if (hasSeparation && isDistinct && isGoodFit && hasIntensity)
        {
            Point singlePt = new Point((int) Math.round(bestQ[0]), (int) Math.round(bestQ[1]));
            int margin = Math.max(35, (int) Math.round(bestRes + baseMargin * 0.5));
            return new Result(true, singlePt, null, null,
                    margin, 3, "High confidence trilateration (1 pinpoint)");
        }
        // An ambiguous result widens the margin by the mean residual of both candidates, with a
        // minimum of 45.
        int margin = Math.max(45, (int) Math.round(baseMargin + (res1 + res2) / 2.0));
        String reason;
        if (!hasIntensity) {
            reason = "low ore intensity";
        } else if (maxBase < 200.0) {
            reason = "Stations too close together (baseline too short for single fix)";
        } else {
            reason = "Stations nearly collinear (sample from a different angle to resolve)";
        }
        return new Result(false, null, ptA, ptB,
                margin, 3, reason);
    }

    /**
     * Returns two points; the first is offset along the +90 degree rotation of the
     * center-to-center direction. Circles too far apart have both radii scaled up until they
     * touch. For example, d 1000 with radii 300 and 200 scales by 2 to 600 and 400, giving a=600
     * and h=0: one point, returned twice. When one circle lies inside the other, only the larger
     * radius shrinks by half the gap. hSq then stays negative and is clamped to 0, again giving
     * one repeated point.
     */
    private static List<double[]> intersectCircles(double x1, double z1, double r1,
                                                   double x2, double z2, double r2)
    {
        double dx = x2 - x1;
        double dz = z2 - z1;
        double d = Math.hypot(dx, dz);
        if (d < 0.0001)
        {
            return List.of();
        }
        if (d > r1 + r2)
        {
            double scale = d / (r1 + r2);
            r1 *= scale;
            r2 *= scale;
        }
        else if (d < Math.abs(r1 - r2))
        {
            double diff = Math.abs(r1 - r2) - d;
            if (r1 > r2)
            {
                r1 -= diff / 2.0;
            }
            else
            {
                r2 -= diff / 2.0;
            }
        }
        double a = (r1 * r1 - r2 * r2 + d * d) / (2.0 * d);
        double hSq = r1 * r1 - a * a;
        double h = Math.sqrt(Math.max(0.0, hSq));
        double x0 = x1 + a * dx / d;
        double z0 = z1 + a * dz / d;
        double nx = -dz / d;
        double nz = dx / d;
        return List.of(new double[]{x0 + h * nx, z0 + h * nz},
                new double[]{x0 - h * nx, z0 - h * nz});
    }

    /**
     * Runs sixteen steps, each moving the point by half the mean radial error. Each station pulls
     * the point along its own radius by how far the point sits off its circle. A station sitting
     * at the point itself is skipped.
     */
    private static double[] refinePoint(double[] start, List<Station> stations)
    {
        double x = start[0];
        double z = start[1];
        for (int iter = 0; iter < 16; ++iter)
        {
            double gx = 0.0;
            double gz = 0.0;
            double weight = 0.0;
            for (Station s : stations)
            {
                double dist = Math.hypot(x - s.x, z - s.z);
                if (dist > 0.001)
                {
                    double err = dist - s.radius;
                    gx += err * ((x - s.x) / dist);
                    gz += err * ((z - s.z) / dist);
                    weight += 1.0;
                }
            }
            if (weight > 0.0)
            {
                x -= 0.5 * (gx / weight);
                z -= 0.5 * (gz / weight);
            }
        }
        return new double[]{x, z};
    }

    /**
     * Returns the mean absolute distance, in blocks, between the point and each station's circle.
     */
    private static double computeResidual(double[] pt, List<Station> stations)
    {
        double sum = 0.0;
        for (Station s : stations)
        {
            sum += Math.abs(Math.hypot(pt[0] - s.x, pt[1] - s.z) - s.radius);
        }
        return sum / stations.size();
    }
}
