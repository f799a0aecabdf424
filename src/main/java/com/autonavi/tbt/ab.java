/*
 * Callback given to aa's tasks: b drops the task from aa's map without cancelling it, and a does
 * nothing.
 */
package com.autonavi.tbt;

class ab
implements ac.a
{
    final aa a;

    ab(aa manager)
    {
        this.a = manager;
    }

    @Override
    public void b(ac task)
    {
        this.a.a(task, false);
    }

    @Override
    public void a(ac task)
    {
    }
}
