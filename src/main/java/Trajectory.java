/**
 * Turns an angle in whole degrees and a scale into integer x and y components. It uses a table
 * sampled every 10 degrees with per-degree increments for linear interpolation, and cosine is sine
 * shifted by 90. setPolar only stores the inputs, and getX and getY recompute on every call.
 */
public final class Trajectory
{

    private int sinSteps[];
    private int sinDeltas[];
    private int angle;
    private int scale;

    public final int getX()
    {
        // Dividing by 100000 first truncates to a whole number before scaling, so at scale 10 the
        // result lies in -10..10. Angle 270 gives getX 0 and getY -10.
        return (cosine(angle) / 100000) * scale / 10;
    }

    public final int getY()
    {
        return (sine(angle) / 100000) * scale / 10;
    }

    public final void setPolar(int angle, int scale)
    {
        this.angle = angle;
        this.scale = scale;
    }

    public Trajectory()
    {
        sinSteps = new int[10];
        sinDeltas = new int[9];
        sinDeltas[0] = 17452;
        sinDeltas[1] = 17452;
        sinDeltas[2] = 17452;
        sinDeltas[3] = 15038;
        sinDeltas[4] = 13271;
        sinDeltas[5] = 11101;
        sinDeltas[6] = 8594;
        sinDeltas[7] = 5825;
        sinDeltas[8] = 2880;
        sinSteps[0] = 0;
        sinSteps[1] = 174520;
        sinSteps[2] = 349040;
        sinSteps[3] = 500000;
        sinSteps[4] = 642787;
        sinSteps[5] = 766044;
        sinSteps[6] = 866025;
        sinSteps[7] = 939692;
        sinSteps[8] = 984807;
        sinSteps[9] = 1000000;
    }

    private int sine(int degrees)
    {
        boolean negative = false;
        boolean mirrored = false;
        int sign = 1;
        if (degrees < 0) {
            degrees = -degrees;
            negative = true;
        }
        // Reduces the angle to 0..360; a negative angle is then measured back from 360.
        if (degrees > 360) {
            degrees -= (degrees / 360) * 360;
        }
        if (negative) {
            degrees = 360 - degrees;
        }
        int quadrant = 0;
        // Folds larger angles into 0..90: quadrants 1 and 3 mirror to 90 minus the rest, and
        // quadrants 2 and 3 negate. For example, 300 gives quadrant 3, rest 30, mirrored to 60,
        // negated; exactly 360 behaves like 0.
        if (degrees > 90) {
            quadrant = degrees / 90;
            degrees -= quadrant * 90;
        }
        switch (quadrant) {
            case 0:
            default:
                break;

            case 1:
                mirrored = true;
                break;

            case 2:
                sign = -1;
                break;

            case 3:
                mirrored = true;
                sign = -1;
                break;
        }
        if (mirrored) {
            degrees = 90 - degrees;
        }
        // Interpolates within the 10-degree step: 45 gives 642787 + 5 × 13271 = 709142. Step 9 (90
        // degrees) adds no increment.
        int step = degrees / 10;
        int value = sinSteps[step];
        if (step < 9) {
            value += (degrees - step * 10) * sinDeltas[step];
        }
        return value * sign;
    }

    private int cosine(int degrees)
    {
        return sine(degrees + 90);
    }

}
