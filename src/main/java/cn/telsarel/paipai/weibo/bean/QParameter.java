package cn.telsarel.paipai.weibo.bean;

/**
 * 请求参数：名称和值，按名称（名称相同时按值）排序，供OAuth签名使用
 */
public class QParameter implements Comparable<QParameter>
{
    private String name;

    private String value;

    public QParameter(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    @Override
    public int compareTo(QParameter other)
    {
        // Equal names fall back to value, so repeated names still sort in a fixed order.
        int c = name.compareTo(other.name);
        return c != 0 ? c : value.compareTo(other.value);
    }
}
