package fluido33;

// Hilo de la animación: mueve el canvas un paso cada canvas.dt segundos.
// mensajes: 0 detiene, 1 un paso, 2 continúa
class Hilo extends Thread {
    FluidoApplet33 parent;
    int msg = 0; // empieza detenido

    public Hilo(FluidoApplet33 p) {
        parent = p;
        setDaemon(true);
    }

    // No bloquea: MiCanvas.mover() lo llama desde el propio hilo.
    synchronized void putMsg(int msg) {
        this.msg = msg;
        notify();
    }

    public void run() {
        try {
            while (true) {
                synchronized (this) {
                    while (msg == 0)
                        wait();
                    if (msg == 1)
                        msg = 0;
                }
                parent.canvas.mover();
                sleep((long) (parent.canvas.dt * 1000));
            }
        } catch (InterruptedException e) {
        }
    }
}
