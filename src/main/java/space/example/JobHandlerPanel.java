/*
 * Swing control panel that starts the chosen example job on its own thread in one of 20 slots and
 * shows the job's events in a text area. Run fills the first free slot of currentJob, jobThread
 * and aa together and adds a Stop button whose action command carries the slot index. Stop, or the
 * background checker, frees the slot again.
 */
package space.example;

import fenlenor.parameter.ResultEvent;
import fenlenor.parameter.ResultListener;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.SoftBevelBorder;

/**
* A command panel  allows to create new jobHandler and 
* interact with the existing jobHandler.
* This panel has a "Run" button. User can choose what kind of 
* jobhander to run, and input a job name.
*/
public class JobHandlerPanel extends JPanel implements ActionListener,
		ResultListener {
	public static final Border loweredBorder = new SoftBevelBorder(
			SoftBevelBorder.LOWERED);
	JTextArea output = new JTextArea();
	JComboBox jc = new JComboBox();
	JTextField jname, jargs;
	JButton go = new JButton("Run");
	String[] args;
	JPanel runningJob = new JPanel();
	ArrayList alist = new ArrayList();
	/**
	 * Slot i of jobThread, currentJob and aa belongs to the same job; a null currentJob entry
	 * marks a free slot.
	 */
	Thread[] jobThread = new Thread[20];
	JobHandler[] currentJob = new JobHandler[20];
	JButton[] aa = new JButton[20];

	public JobHandlerPanel() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(new JLabel("Job control panel", SwingConstants.CENTER));
		setPreferredSize(new Dimension(250, 350));
		runningJob.setBorder(loweredBorder);
		jc.addItem("Example");
		jc.addItem("Example2");
		jc.addItem("Example3");
		add(jc);
		JPanel jp = new JPanel();
		jname = new JTextField("test");
		jp.add(new JLabel("Job name"));
		jp.add(jname);
		add(jp);
		JPanel jp1 = new JPanel();
		jp1.add(new JLabel("Args"));
		jargs = new JTextField("     ");
		jp1.add(jargs);
		add(jp1);
		go.setText("Run");
		go.setActionCommand("Run");
		go.addActionListener(this);
		add(go);
		add(runningJob);
		JScrollPane jscrol = new JScrollPane(output);
		jscrol.setPreferredSize(new Dimension(250, 200));
		add(jscrol);
		checkActiveThread ct = new checkActiveThread(this);
		ct.start();
	}

	/**
	 * Counts the lines in the output area since it was last cleared.
	 */
	int nstr = 0;

	public void resultArrived(ResultEvent evt) {
		Object results = evt.getSource();
		if (results != null) {
			nstr++;
			if (nstr < 200)
				output.append(results.toString() + "\n");
			else {
				output.setText(results.toString());
				nstr = 1;
			}
		}
		this.validate();
		this.repaint();
	}

	public void actionPerformed(ActionEvent evt) {
		String act = evt.getActionCommand();
		if (act.equals("Run")) {
			String cname = (String) jc.getSelectedItem();
			System.out.println("class name:" + cname);
			String jobName = jname.getText();
			String jobArgs = jargs.getText().trim();
			String[] args = new String[0];
			if (!jobArgs.equals(""))
				args = new String[] { "0" };
			// -------- find the valid place to start
			int i = 0;
			// Picks the first free slot; if all 20 are taken, no job is started.
			for (i = 0; i < currentJob.length; i++) {
				if (currentJob[i] == null)
					break;
			}
			if (i == currentJob.length) {
				System.out.println("no free slot for " + jobName);
				return;
			}
			// The combo box holds only these three names, so one branch always fills the slot;
			// Example3 is wrapped in a JobRunner, which runs it once locally.
			if (cname.equals("Example"))
				currentJob[i] = new Example();
			if (cname.equals("Example2"))
				currentJob[i] = new Example2();
			if (cname.equals("Example3"))
				currentJob[i] = new JobRunner(new Example3());
			// The panel is registered before the thread starts, so no fired event is missed.
			currentJob[i].setName(jobName);
			currentJob[i].addResultListener(this);
			System.out.println("jobname:" + jname.getText() + " args="
					+ jargs.getText());
			jobThread[i] = new Thread(currentJob[i]);
			jobThread[i].start();
			// The command is "Stop" plus the slot index, such as "Stop3", and it is parsed back
			// below.
			aa[i] = new JButton("Stop " + i + "th Job");
			aa[i].setActionCommand("Stop" + i);
			aa[i].addActionListener(this);
			runningJob.add(aa[i]);
		}
		// The length check skips "Run", whose three characters cannot hold "Stop"; "Stop12" yields
		// slot 12.
		if (act.length() > 3 && act.substring(0, 4).equals("Stop")) {
			int i = Integer.parseInt(act.substring(4, act.length()));
			// The listener is removed first, so a job that is still running no longer writes to
			// the panel.
			currentJob[i].removeResultListener(this);
			runningJob.remove(aa[i]);
			System.out.println("" + i + "th handler stoped");
			if (jobThread[i] != null && jobThread[i].isAlive()) {
				System.out.println("alive=" + jobThread[i].isAlive());
				// interrupt only flags the thread or wakes a blocking call; the job ends only if
				// its code reacts to that.
				jobThread[i].interrupt();
			}
			// jobThread[i] is left as it is; the next Run into this slot overwrites it.
			currentJob[i] = null;
		}
		this.validate();
		this.repaint();
	}

	/**
	 * Polls every 5 seconds and frees slots whose thread has finished, removing their Stop button;
	 * it does so on the event thread.
	 */
	static class checkActiveThread extends Thread {
		private final JobHandlerPanel actHandle;

		checkActiveThread(JobHandlerPanel gt) {
			actHandle = gt;
		}

		public void run() {
			System.out.println("checking thread started ...");
			while (true) {
				// the slots are checked on the event thread, where Run and Stop fill and free them
				try {
					// invokeAndWait blocks this thread until the check has run; its exceptions,
					// like those of sleep, are ignored so the loop keeps polling.
					SwingUtilities.invokeAndWait(() -> {
						for (int i = 0; i < actHandle.currentJob.length; i++) {
							if (actHandle.currentJob[i] != null) {
								System.out.println("Job=" + i + " "
										+ actHandle.currentJob[i].getName() + " "
										+ actHandle.jobThread[i].isAlive());
								// jobThread[i] is non-null whenever currentJob[i] is, since Run
								// sets both together.
								if (!actHandle.jobThread[i].isAlive()) {
									actHandle.jobThread[i] = null;
									actHandle.currentJob[i] = null;
									actHandle.runningJob.remove(actHandle.aa[i]);
									actHandle.validate();
									actHandle.repaint();
								}
							}
						}
					});
				} catch (Exception ee) {
				}
				try {
					sleep(5000);
				} catch (Exception ee) {
				}
			}

		}

	}

	/**
	 * Closing the window ends the whole process, including any job threads still running.
	 */
	public static void main(String args[]) {
		String filename = "";
		int n = 0;
		if (args.length > 0)
			filename = args[0];
		if (args.length > 1)
			n = Integer.parseInt(args[1]);
		JFrame f = new JFrame("JobHander test");
		f.getContentPane().add(new JobHandlerPanel());
		f.validate();
		f.pack();
		f.show();
		f.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				System.exit(0);
			}
		});
	}
}
