/*
 * Pairs an integer type code with a float value; because the constructor is private, the four
 * static factories are the only way to build one, and each fixes the type at 0, 1, 2 or 3.
 */
package cn.telsarel.paipai.beans;

public class Dict {

    public int type = 0;
    public float value = 0f;

    private Dict(int type, float value) {
        this.type = type;
        this.value = value;
    }

    static public Dict newType0(float value) {
        return new Dict(0, value);
    }

    static public Dict newType1(float value) {
        return new Dict(1, value);
    }

    static public Dict newType2(float value) {
        return new Dict(2, value);
    }

    static public Dict newType3(float value) {
        return new Dict(3, value);
    }
}
