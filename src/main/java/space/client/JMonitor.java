/*
 * Runs a Swing control window for the space: it first shows a connecting label while a background
 * thread builds a Monitor, registers the window as its property change listener and starts it.
 * Monitor events then drive the display: Strings feed a text log, an Integer refreshes the task
 * table, a Double changes the waiting text, and a List replaces the worker table rows, the first
 * non-empty one also swapping in the menu bar and tables. A second thread refreshes the task table
 * every 15 seconds. Most menu actions either call SpaceUtility or go through the Monitor to the
 * selected worker.
 */
package space.client;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.SoftBevelBorder;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import space.SpaceUtility;
import space.example.JobHandlerPanel;

public class JMonitor extends JFrame
  implements PropertyChangeListener, ActionListener, ItemListener{

  /**
   * Shared by the left box, the job handler panel and panels from createVerticalPanel.
   */
  public static final Border loweredBorder =
  new SoftBevelBorder(BevelBorder.LOWERED);

  /**
   * These lists are the row storage of the two ListTableModels, so clearing or refilling them
   * changes what the tables show; each row is a String array.
   */
  List workerRows = new ArrayList(),
       taskRows = new ArrayList();

  /**
   * Choices offered by the Option dialog, index 0 always "all"; propertyChange rebuilds it from
   * the worker rows.
   */
  private String[] workerList = {"all"};
  private Monitor mc;
  private JTable result, spaceStatus;
  private JPanel command, jobHandler;
  private JTextArea reportPanel = new JTextArea();
  private JLabel otherInfoLabel;

  /**
   * sender is set from the Monitor's channel once the connection thread runs.
   */
  String previous = "all", sender;

  String time = new Date() + "";

  JLabel loading;
  /**
   * When false, the Remove All Entries and new items are disabled and the Kill Task, Remove Task
   * and Remove Result prompts refuse an empty name.
   */
  boolean master = true;
  String name = "", worker = "all";
  /**
   * Each becomes an Instruction menu item whose action command is the same text; actionPerformed
   * matches none of them, so they end in mc.sendCommand(worker, action).
   */
  String[] masterCMD = {"new", "newAfter", "report", "clear",
                        "reset", "close", "open", "A/T/D",
                        "A/T/K", "A/R/K", "A/R/D" };
  Thread counterTable;
  Box topBox, leftBox, rightBox;
  JScrollPane workerMonitorPanel, taskSummaryPanel, otherInfoPanel;
  JMenuBar jbar;
  JMenu file, edit, option;
  JCheckBoxMenuItem jobp, resultp, workerMonitor, taskSummary, otherInfo;

  public JMonitor(){ this("unknown", 0); }

  public JMonitor(String name, int type){

    super("Space control center " + name);
    this.name = name;

    initComponents();
    getContentPane().add(loading);
    validate(); pack(); show(); validate(); pack();

    // Monitor is built and started on its own thread, so the frame can show the loading label
    // while that runs.
    new MonitorConnection(this).start();

    // Polls every 15 seconds and uses mc, which MonitorConnection sets; a poll that runs before mc
    // is set is skipped.
    counterTable = new SpaceStatus(this);
    counterTable.start();
  }

  /**
   * Builds the menu bar and all panels but leaves them outside the content pane; propertyChange
   * installs jbar and topBox when the first non-empty worker list arrives. The job handler and
   * other-info panels start outside the boxes, matching their unchecked menu items.
   */
  private void initComponents(){

    topBox = Box.createHorizontalBox();
    leftBox = Box.createVerticalBox();
    rightBox = Box.createVerticalBox();
    leftBox.setBorder(loweredBorder);

    jbar = createMenuBar();
    createWorkerMonitor();
    createTaskSummary();
    createOtherInfo();
    jobHandler = createJobHandler();
    jobHandler.setBorder(loweredBorder);

    leftBox.add(workerMonitorPanel);
    otherInfoLabel = new JLabel("Other Information");
    leftBox.add(taskSummaryPanel);

    topBox.add(leftBox);
    topBox.add(rightBox);

    loading = new JLabel("Connecting to JavaSpace ...", JLabel.CENTER);
    loading.setPreferredSize(new Dimension(250, 200));
  }

  public static JPanel createVerticalPanel(boolean border) {

    JPanel p = new JPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
    p.setAlignmentX(0.0f);
    p.setAlignmentY(0.0f);

    if(border) p.setBorder(loweredBorder);
    return p;
  }

  private void createWorkerMonitor(){

    // The placeholder row gives the model 10 columns, since ListTableModel takes its column count
    // from row 0; JTable builds its columns from that count, so the getColumn calls below need it.
    workerRows.add( new String[] {"a", "b", "c", "d", "e",
                                  "f", "g","h", "i", "j"});
    String [] name = {"Name", "Status", "P/R", "Jobs", "Done",
                      "mTime", "Speed", "N.S", "Report", "Life"};
    TableModel tableModel = new ListTableModel(workerRows, name);

    result = new JTable(tableModel);
    TableColumnModel cModel = result.getColumnModel();
    int [] w = { 35, 30, 20, 40, 35,25,35, 15, 30, 30 };
    for(int i = 0; i<w.length; i++)
      cModel.getColumn(i).setPreferredWidth(w[i]);

    result.sizeColumnsToFit(-1);

    workerMonitorPanel = new JScrollPane( result );
    workerMonitorPanel.setPreferredSize( new Dimension(400, 250));
  }

  private void createTaskSummary(){

    // A blank row likewise gives the summary table its 7 columns.
    taskRows.add( new String[] { "", "", "", "", "", "", ""} );
    String [] name = { "Task", "Total", "Waiting",
                        "Running", "Done", "R.Taken", "Error"};

    TableModel tableModel = new ListTableModel(taskRows, name);
    spaceStatus = new JTable(tableModel);
    spaceStatus.setPreferredSize( new Dimension(400, 80) );
    spaceStatus.setPreferredScrollableViewportSize(new Dimension(400, 100));

    taskSummaryPanel = new JScrollPane(spaceStatus);
    taskSummaryPanel.setPreferredSize(new Dimension(400, 100));
  }

  private void createOtherInfo(){

    reportPanel.setText("");
    otherInfoPanel = new JScrollPane(reportPanel);
    otherInfoPanel.setPreferredSize( new Dimension(400, 130) );
  }

  public JPanel createJobHandler(){

    return new JobHandlerPanel();
  }

  public static class MonitorConnection extends Thread{

    private final JMonitor  owner;

    public MonitorConnection(JMonitor owner){ this.owner = owner; }

    /**
     * Runs on the connection thread: mc is assigned first, then the listener and sender are set,
     * and only then is the Monitor started.
     */
    public void run(){

      owner.mc = new Monitor(owner.name);
      owner.mc.addPropertyChangeListener( owner );
      owner.sender = owner.mc.getChannel();
      owner.mc.start();
    }
  }

  public static class SpaceStatus extends Thread {
    private final JMonitor owner;

    public SpaceStatus(JMonitor owner){ this.owner = owner; }

    public void run(){

      while(true){
	// The loop never exits; an interrupt only cuts one sleep short.
	try{ Thread.sleep(15000); } catch(Exception e) { }
	if(owner.mc != null) owner.updateSpaceStatus();
      }
    }
  }

  public void updateSpaceStatus(){

    // The task table is fetched on the calling thread, either the polling thread or whichever
    // thread delivers the Integer event, and only the copy into taskRows moves to the event
    // thread.
    final String [][] obj = mc.getTaskTable();
    // The list shared with the table model is refilled on the event thread, which paints it.
    SwingUtilities.invokeLater(new Runnable(){
      public void run(){
        invalidate(); spaceStatus.invalidate();

        taskRows.clear();
        for(int i = 0; i<obj.length; i++) taskRows.add(obj[i]);
        spaceStatus.validate();
        spaceStatus.repaint();

        validate();
        repaint();
      }
    });
  }

  public JPanel createHorizontalPanel(){
    JPanel p = new JPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
    return p;
  }

  /**
   * Builds File, Command, Instruction, Display and Help menus; command items report to
   * actionPerformed and the Display check boxes to itemStateChanged.
   */
  JMenuBar createMenuBar(){

    JMenuBar bar = new JMenuBar();
    JMenuItem item;

    file = bar.add(new JMenu("File"));
    file.setMnemonic('F');
    file.addSeparator();
    file.addSeparator();
    // No action command is set, so the label "Exit" serves as one.
    item = file.add(new  JMenuItem("Exit"));
    item.addActionListener(this);

    final JMenu command = bar.add(new JMenu("Command"));
    command.setMnemonic('S');
    command.addSeparator();

    item = command.add(new JMenuItem("Report shutdown"));
    item.setActionCommand("shutdownReport");
    item.addActionListener(this);

    item = command.add((new JMenuItem("Kill Task")));
    item.setActionCommand("KillTask");
    item.addActionListener(this);

    item = command.add((new JMenuItem("Remove Task")));
    item.setActionCommand("RemoveTask");
    item.addActionListener(this);

    item = command.add((new JMenuItem("Remove Result")));
    item.setActionCommand("RemoveResult");
    item.addActionListener(this);

    item = command.add((new JMenuItem("Remove All Entries")));
    item.setActionCommand("RemoveAll");
    item.addActionListener(this);
    if(!master) item.setEnabled(false);

    option = bar.add(new JMenu("Instruction"));
    option.setMargin( new Insets(1,1,1,1) );
    option.setMnemonic('F');

    for(int i = 0; i<masterCMD.length; i++){
      item = option.add(new JMenuItem(masterCMD[i]) );
      item.setActionCommand(masterCMD[i]);
      item.addActionListener(this);
      if( master == false && masterCMD[i].equals("new") )
        item.setEnabled(false);
    }

    option.add(new JSeparator());

    // Option picks the target worker for later Instruction items instead of sending anything.
    item = option.add(new JMenuItem("Option") );
    item.setActionCommand("Option");
    item.addActionListener(this);

    JMenu display = bar.add(new JMenu("Display"));

    // Initial check states match initComponents: worker monitor and task summary shown, other info
    // and job handler hidden.
    workerMonitor = new JCheckBoxMenuItem("Worker monitor", true);
    display.add(workerMonitor).addItemListener(this);

    taskSummary = new JCheckBoxMenuItem("Task Summary", true);
    display.add(taskSummary).addItemListener(this);

    otherInfo = new JCheckBoxMenuItem("Other Info", false);
    display.add( otherInfo ).addItemListener(this);

    display.addSeparator();

    jobp = new JCheckBoxMenuItem("Job Handler");
    display.add(jobp).addItemListener(this);

    bar.add(new JMenu("Help"));

    return bar;
  }

  /**
   * Each check box adds or removes its panel; Box.add appends, so a panel shown again moves to the
   * end of its box. The final pack resizes the frame to the new layout.
   */
  public void itemStateChanged(ItemEvent e){

    ItemSelectable is = e.getItemSelectable();

    if( is == jobp ){
      if(e.getStateChange() == ItemEvent.SELECTED)
        rightBox.add(jobHandler);
      else
        rightBox.remove(jobHandler);
    }

    if( is == workerMonitor ){
      if(e.getStateChange() == ItemEvent.SELECTED)
        leftBox.add(workerMonitorPanel);
      else
        leftBox.remove(workerMonitorPanel);
    }

    if( is == otherInfo ){
      if(e.getStateChange() == ItemEvent.SELECTED){
        leftBox.add( otherInfoLabel );
        leftBox.add( otherInfoPanel );
      }
      else{
        leftBox.remove( otherInfoLabel );
        leftBox.remove( otherInfoPanel );
      }
    }

    if( is == taskSummary){
      if(e.getStateChange() == ItemEvent.SELECTED)
        leftBox.add(taskSummaryPanel);
      else
        leftBox.remove( taskSummaryPanel );
    }

    validate();
    pack();
  }

  /**
   * Handles each menu command by its action command; anything not matched below is an Instruction
   * item and is sent to the chosen worker.
   */
  public void actionPerformed(ActionEvent e){

    String action  = e.getActionCommand();
    if(action.equals("Exit")) System.exit(0);

    if(action.equals("shutdownReport") ){
        mc.reportShutdown();
        return;
    }

    if(action.equals("Task")){
      Box b = Box.createVerticalBox();
      b.add(new JLabel("task"));
      b.add(new JLabel("jar file"));
      rightBox.add(b);
      validate();
      repaint();
      return;
    }

    String task;
    // A cancelled dialog returns null and does nothing. An empty name, allowed only when master is
    // true, becomes null, and the kill command is then built from it as "kill null".
    if(action.equals("KillTask")){
      task = JOptionPane.showInputDialog (this, "Input Sender name",
        "Information about sender", JOptionPane.PLAIN_MESSAGE);
      if(task == null) return;

      if(task.equals("") && master == false)
        JOptionPane.showMessageDialog (this, "Must have a name",
           "Sender name needed", JOptionPane.PLAIN_MESSAGE);
      else{
        if(task.equals(""))  task = null;
        SpaceUtility.removeTask( task );
        mc.sendCommand("all", "kill " + task);
      }
      return;
    }

    if(action.equals("RemoveTask")){
       task = JOptionPane.showInputDialog (this, "Input Sender name",
         "Information about sender", JOptionPane.PLAIN_MESSAGE);
      if(task == null) return;

      if(task.equals("") && master == false)
        JOptionPane.showMessageDialog (this, "Must have a name",
           "Sender name needed", JOptionPane.PLAIN_MESSAGE);
      else{
        if(task.equals("")) task = null;
        // removeTask returns the number removed, shown to the user here; Kill Task ignores it.
        int s = SpaceUtility.removeTask( task );
        JOptionPane.showMessageDialog (this, s + " tasks are removed",
          "Result", JOptionPane.PLAIN_MESSAGE);
      }
      return;
    }

    if(action.equals("RemoveResult") ){
       task = JOptionPane.showInputDialog (this, "Input Receiver name",
         "Information about receiver", JOptionPane.PLAIN_MESSAGE);
      if(task == null) return;

       if(task.equals("") && master == false)
         JOptionPane.showMessageDialog( this, "Must have a name",
           "Receiver name needed", JOptionPane.PLAIN_MESSAGE);
      else{
        if(task.equals("")) task = null;
        int s = SpaceUtility.removeResult(task);
        JOptionPane.showMessageDialog (this, s + " results are removed",
          "Result", JOptionPane.PLAIN_MESSAGE);
      }
      return;
    }

    if(action.equals("RemoveAll") ){
		// Shows whatever SpaceUtility.getAll(false) returns as the message text.
		JOptionPane.showMessageDialog(
		    this, SpaceUtility.getAll(false), "Removing from Space", JOptionPane.PLAIN_MESSAGE);
      return;
    }


    // Sets worker, the target of every later Instruction command; choices other than all and fu
    // get the sph prefix, so picking 3 sends to sph3. Cancelling keeps the previous target.
    if(action.equals("Option")){
      Object ret = JOptionPane.showInputDialog (this,
        "Instruction for", "Option Panel", JOptionPane.PLAIN_MESSAGE, null,
        workerList, workerList[0]);
      if(ret != null ){
          worker = (String)ret;
          if(!worker.equals("all") && !worker.equals("fu"))
            worker = "sph" + worker;
      }

      return;
    }
    mc.sendCommand( worker, action );
  }

  /**
   * nstr counts lines in the report area since it was last reset, count counts non-empty worker
   * lists received, and error counts events carrying an old value.
   */
  int nstr = 0, count = 0, error = 0;

  public void propertyChange( PropertyChangeEvent evt ){

    // Any event with a non-null old value is treated as an error; the counter never resets, so the
    // tenth such event ends the JVM.
    if( evt.getOldValue() != null ){
      error++;
      if(error == 10) System.exit(0);
      return;
    }

    Object obj = evt.getNewValue();

    if( obj instanceof String ){

      // The first report line puts the other-info label and panel into the left box, whatever the
      // Other Info check box shows.
      if(nstr == 0){
	leftBox.add( otherInfoLabel );
	leftBox.add( otherInfoPanel );
	pack();
      }

      nstr++;
      // After 499 appended lines, the 500th string replaces the whole text and nstr restarts at 1,
      // counting that string.
      if(nstr < 500)
        reportPanel.append( (String)obj+"\n");
      else{
        reportPanel.setText( (String)obj );
        nstr = 1;
      }
    }

    if( obj instanceof Integer ){
      updateSpaceStatus();
      return;
    }

    if( obj instanceof Double ){
      loading.setText("Waiting for worker information ... ");
      return;
    }

    // Until a non-empty worker list has arrived, any String, List or other value blanks the
    // loading label.
    if( count == 0)  loading.setText("");
    invalidate(); result.invalidate();

    if( !(obj instanceof List) ) return;

    workerRows.clear();
    workerRows.addAll( (List)obj );
    // An empty list leaves the worker table empty and, before the first non-empty list, the
    // loading label in place.
    if( workerRows.size() == 0) return;

    // Only the first non-empty list swaps the loading label for the menu bar and topBox; the
    // post-increment makes count 1 afterwards.
    if(count++ == 0){
      getContentPane().removeAll();
      setJMenuBar( jbar );
      getContentPane().add( topBox );
      pack();
    }

    result.validate();
    result.repaint();

    validate();
    repaint();

    // Logs progress every 50 non-empty updates.
    if( count%50 == 0) System.out.println("receive "+count+" updates");

    synchronized( workerList ){
      // Rebuilt only when the row count changes. Entry 0 is always "all" and the last row (the
      // total) is never copied, so with 4 rows the choices are all, row1, row2 and row3.
      if( workerList.length != workerRows.size() ){
        workerList = new String[workerRows.size() ];
        int last = workerRows.size()-1;
        for(int i = 0; i<last; i++)
          workerList[i+1]= ((String [])workerRows.get(i))[0];
        workerList[0] = "all";
      }
    }
  }

  /**
   * args[0] is the window name and args[1] a numeric type; the name always gets a suffix of three
   * characters from a random number, so "lab" with 0.4817... becomes lab_481.
   */
  public static void main(String [] args){
    int type = 0;
    String name = "";

    if(args.length > 0) name = args[0];
    if(args.length > 1) type = Integer.parseInt(args[1]);

    String r = " " + Math.random();
    r = r.substring(3,6);
    name = name + "_" + r;

    new JMonitor(name, type).addWindowListener(
      new WindowAdapter() {
	// Closing the window ends the JVM, which also stops the polling and connection threads.
	public void windowClosing(WindowEvent e){ System.exit(0); }
      });
  }
}
