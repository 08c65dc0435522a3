package com.belrazo.binder.ui.event;

/**
 * Bus event carrying a code with optional int and object data.
 */
public class BusEvent
{
    private Object source;
    private int what;

    public int arg1; //int data 1
    public int arg2; //int data 2
    public Object obj; //Object data

    private BusEvent(Object source, int what)
    {
        this.source = source;
        this.what = what;
    }

    public int getWhat()
    {
        return what;
    }

    public static BusEvent obtain(Object source, int what, Object o)
    {
        return obtain( source, what, 0, 0, o);
    }

    public static BusEvent obtain(Object source, int what, int arg1, int arg2, Object obj)
    {
        BusEvent event = new BusEvent(source, what);
        event.arg1 = arg1;
        event.arg2 = arg2;
        event.obj = obj;
        return event;
    }
}
