public final class Trajectory
{

    private int sinSteps[];
    private int sinDeltas[];
    private int angle;
    private int scale;

    public final int getX()
    {
        return (cosine(angle) / 100000) * scale / 10;
    }

    public final int getY()
    {
        return (sine(angle) / 100000) * scale / 10;
    }

    public final void setPolar(int i, int j)
    {
        angle = i;
        scale = j;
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

    private int sine(int i)
    {
        boolean flag = false;
        boolean flag1 = false;
        int j = 1;
        if (i < 0) {
            i = -i;
            flag = true;
        }
        if (i > 360) {
            i -= (i / 360) * 360;
        }
        if (flag == true) {
            i = 360 - i;
        }
        int k = 0;
        if (i > 90) {
            k = i / 90;
            i -= k * 90;
        }
        switch (k) {
            case 0:
            default:
                break;

            case 1:
                flag1 = true;
                break;

            case 2:
                j = -1;
                break;

            case 3:
                flag1 = true;
                j = -1;
                break;
        }
        if (flag1 == true) {
            i = 90 - i;
        }
        int l = i / 10;
        int i1 = sinSteps[l];
        if (l < 9) {
            i1 += (i - l * 10) * sinDeltas[l];
        }
        return i1 * j;
    }

    private int cosine(int i)
    {
        return sine(i + 90);
    }

}
