/*
 * Runs a worker node. main parses a name, a CPU count and an optional HH:MM working window; the
 * constructor restores the saved Status, starts a TimeChecker, gets the space and creates the
 * Manager and a Worker. Status holds the open/take/keep flags and the window and is saved to
 * status.ser on shutdown, which then ends the JVM. TimeCard holds the task counters and per-CPU
 * job state that the Manager reports. Opening and closing call fireInterrupt so registered threads
 * are interrupted.
 */
package space.shop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.jini.space.JavaSpace;

import space.ObjectUtility;
import space.SpaceUtility;

public class Shop {
	

    private JavaSpace space;
    private String name;
    private long startTime = 0L;
    private long lastTime = 0L;
    private long updatetime;
    /**
     * Report interval in ms, read by the Manager's report thread between reports.
     */
    private long updateInterval = 60 * 1000L;
    private Manager manager;
    private Worker worker;
    private Status status;
    private Calendar cal;
    private boolean shutdownlater = false;
    private boolean workerIsRunning = false;
    /**
     * Shared with the Manager, which sets its status, channel count and times before each report.
     */
    protected final TimeCard tc;
    private String shutdownReason;
    protected boolean debug = false;

    public Shop(String machinName, int cpus) {
        this(machinName, cpus, 0, 0);
    }

    /**
     * When deserialization yields null a fresh Status is defaulted; begin and end are still 0
     * then, so isWorkingHour returns true and setDefault sets every flag. The window passed in
     * always replaces the saved one, and the previous shutdown reason is moved to the time card
     * and cleared from the status.
     */
    public Shop(String machineName, int cpus, int begin, int end) {
        this.name = machineName;
        this.tc = new TimeCard(cpus);
        this.status = (Status) ObjectUtility.deserialize("status.ser");
        if (this.status == null) {
            this.status = new Status();
            System.out.println("Set the shop to the default status.");
            this.setDefault();
        } else {
            System.out.println("Setting the shop to previous status.");
        }
        this.status.begin = begin;
        this.status.end = end;
        System.out.println("Reason for previous shutdown: " + this.status.shutdownReason);
        this.tc.lastShutdown = this.status.shutdownReason;
        this.status.shutdownReason = null;
        // TimeChecker starts before the space and Manager exist; it only calls open and close,
        // which use the status and listeners alone.
        new TimeChecker(this).start();
        this.space = SpaceUtility.getSpace();
        this.manager = new Manager(this);
        this.worker = new Worker(this, cpus);
        this.worker.setPriority(Thread.NORM_PRIORITY);
        this.worker.start();
    }

    public JavaSpace getSpace() {
        return this.space;
    }

    public String getName() {
        return this.name;
    }

    public void clear() {
        // reset TimeCard
        this.tc.clear();
    }

    public void setDefault() {
        this.clear();
        this.open();
        this.take();
        this.nokeep();
    }

    public void close() {
        this.status.shopOpen = false;
        this.fireInterrupt();
    }

    public void killjob(String jobName) {
        this.worker.killjob(jobName);
    }

    public void debug() {
        this.debug = !this.debug;
    }

    /**
     * Counts the failed job as both a task and an error; the message is set only for the report
     * sent here and cleared afterwards.
     */
    public void reportError(String jobid, String errorMessage) {
        this.tc.nError++;
        ++this.tc.nTasks;
        this.tc.lastJob = jobid;
        this.tc.e = errorMessage;
        this.report();
        this.tc.e = null;
    }

    int nError = 0;
    ArrayList listener;

    /**
     * This counter is never reset, so the fourth connection error over the shop's lifetime shuts
     * it down.
     */
    public void reportConnectionError() {
        ++this.nError;
        if (this.nError > 3) {
            this.shutdown(" having trouble communicating with Space.");
        }
    }

    public void shutdown(String reason) {
        this.status.shutdownReason = reason;
        this.shutdown();
    }

    /**
     * Adds the number of active jobs to the reason, saves the status so the next start can restore
     * it, and ends the JVM, so it never returns.
     */
    public void shutdown() {
        this.status.shutdownTime = new Date();
        this.status.shutdownReason = this.status.shutdownReason + " job interrupted=" + this.worker.activeJobs();
        ObjectUtility.serialize(this.status, "status.ser");
        System.out.println("Prepare for shutdown.." + new Date());
        System.exit(0);
    }

    public void shutdownLater(String reason) {
        this.status.shutdownReason = reason;
        this.shutdownLater();
    }

    /**
     * With no job running the shop stops at once; otherwise only the flag is set, which
     * needToRenew exposes and the Manager shows as "*".
     */
    public void shutdownLater() {
        this.shutdownlater = true;
        if (this.tc.nRunningJobs() == 0) {
            this.shutdown();
        }
    }

    public void report() {
        this.manager.reportToSpace();
    }

    public boolean needToRenew() {
        return shutdownlater;
    }

    /**
     * Opens only within working hours and only when closed, so a repeated open does not interrupt
     * listeners again, whereas close always does.
     */
    public void open() {
        if (this.isWorkingHour() && !this.isOpen()) {
            this.status.shopOpen = true;
            this.fireInterrupt();
        }
    }

    /**
     * take, read, keep and nokeep are ignored outside working hours.
     */
    public void take() {
        if (this.isWorkingHour()) {
            this.status.take = true;
        }
    }

    public void read() {
        if (this.isWorkingHour()) {
            this.status.take = false;
        }
    }

    public void keep() {
        if (this.isWorkingHour()) {
            this.status.keep = true;
        }
    }

    public void nokeep() {
        if (this.isWorkingHour()) {
            this.status.keep = false;
        }
    }

    public boolean isTake() {
        return this.status.take;
    }

    public boolean isKeep() {
        return this.status.keep;
    }

    public boolean isOpen() {
        return this.status.shopOpen;
    }

    public boolean isClosed() {
        return !this.status.shopOpen;
    }

    public void setInterval(long p_interval) {
        this.updateInterval = p_interval;
    }

    public long getInterval() {
        return this.updateInterval;
    }

    /**
     * Synchronized on the Shop; adds one finished task's times and reports at once.
     */
    public synchronized void update(long p_processtime, long p_sendtime) {
        ++this.tc.nTasks;
        this.tc.cpuTime += p_processtime;
        this.tc.sendTime += p_sendtime;
        this.manager.reportToSpace();
    }

    /**
     * Checks every minute. On the first check inside the window it opens the shop once; outside
     * the window it closes on every check and resets the counter, so the next window opens it
     * again. A close received during the window therefore stays until the next window starts.
     */
    static class TimeChecker extends Thread {
        private final Shop shop;

        TimeChecker(final Shop shop) {
            this.shop = shop;
        }

        @Override
        public void run() {
            int count = 0;
            while (true) {
                if (this.shop.isWorkingHour()) {
                    if (count++ == 0) {
                        this.shop.open();
                    }
                } else {
                    this.shop.close();
                    count = 0;
                }
                try {
                    Thread.sleep(60 * 1000);
                } catch (Exception exception) {
                }
            }
        }
    }

    boolean isWorkingHour() {
        // Equal begin and end, including the default 0 and 0, mean there is no window, so every
        // time is a working hour.
        if (this.status.begin == this.status.end) {
            return true;
        }
        this.cal = Calendar.getInstance();
        // current time as HHMM
        int time = this.cal.get(Calendar.HOUR_OF_DAY) * 100 + this.cal.get(Calendar.MINUTE);
        // When end is below begin the window crosses midnight: with 2200 and 600, 06:30 (630) is
        // outside while 23:15 (2315) and 05:00 (500) are inside. Otherwise both ends are
        // inclusive, so 900 to 1700 includes 17:00 but not 17:01.
        if (this.status.end < this.status.begin) {
            if (time < this.status.begin && time > this.status.end) {
                return false;
            }
        } else if (time < this.status.begin || time > this.status.end) {
            return false;
        }
        System.out.println("The Shop is in working hour.");
        return true;
    }

    /**
     * Interrupts every registered thread; does nothing until a listener has been added.
     */
    protected void fireInterrupt() {
        if (this.listener == null) {
            return;
        }
        for (int i = 0; i < this.listener.size(); ++i) {
            ((Thread) this.listener.get(i)).interrupt();
        }
    }

    public void addInterruptListener(Thread t) {
        if (listener == null) {
            listener = new ArrayList();
        }
        this.listener.add(t);
    }

    public void removeInterruptListener(Thread t) {
        if (this.listener != null) {
            this.listener.remove(t);
        }
    }


    /**
     * Saved between runs through status.ser; toString gives the same A/S, T/R, K/D code the
     * Manager reports, "A/T/D" for the defaults.
     */
    public static class Status implements Serializable {
        volatile boolean shopOpen = true;
        boolean take = true;
        boolean keep = false;
        int begin;
        int end;
        String shutdownReason;
        Date shutdownTime;

        public String toString() {
            return (this.shopOpen ? "A" : "S") + "/" + (this.take ? "T" : "R") + "/" + (this.keep ? "K" : "D");
        }
    }

    /**
     * The job arrays are indexed by CPU slot and sized from the CPU count given at construction;
     * nRunningJobs counts the slots marked running, and cards compare by worker name.
     */
    public static class TimeCard implements Comparable, Serializable {
        public String workerName;
        public String status;
        public boolean counterChanged;
        public String lastJob;
        public String lastShutdown; // reason for the last shutdown
        public String e;
        public final int nCPU;
        public int nTasks;
        public int nTaskTaken;
        public int nChannels;
        public int nError;
        public long startTime;
        public long currentTime;
        public long[] jobStartTime;
        public boolean[] isRunning;
        public String[] jobName;
        public long lastUpdate;
        public long cpuTime;
        public long sendTime;

        public TimeCard(int CPU_no) {
            this.nCPU = CPU_no;
            this.jobStartTime = new long[CPU_no];
            this.isRunning = new boolean[CPU_no];
            this.jobName = new String[CPU_no];
        }

        /**
         * Resets only the counters; job slots, names and times are left unchanged.
         */
        public void clear() {
            this.cpuTime = 0L;
            this.sendTime = 0L;
            this.nTasks = 0;
            this.nError = 0;
            this.nTaskTaken = 0;
        }

        public int nRunningJobs() {
            int count = 0;
            for (int i = 0; i < this.nCPU; ++i) {
                count += this.isRunning[i] ? 1 : 0;
            }
            return count;
        }

        public int compareTo(Object object) {
            TimeCard card = (TimeCard) object;
            return this.workerName.compareTo(card.workerName);
        }
    }


    /**
     * Arguments are the name (lower-cased), the CPU count, and begin and end as HH:MM, e.g.
     * "22:00" and "06:30" become 2200 and 630. The window is read only when exactly four arguments
     * are given; otherwise it stays 0 to 0, meaning always working hours.
     */
    public static void main(String[] args) {
        String machinId = "unknown";
        int cpu_no = 1;
        int begin = 0;
        int end = 0;
        if (args.length > 0) {
            machinId = args[0].toLowerCase();
        }
        if (args.length > 1) {
            cpu_no = Integer.parseInt(args[1]);
        }
        if (args.length == 4) {
            begin = Integer.parseInt(args[2].replaceAll(":", ""));
            end = Integer.parseInt(args[3].replaceAll(":", ""));
        }
        new Shop(machinId, cpu_no, begin, end);
    }
}
