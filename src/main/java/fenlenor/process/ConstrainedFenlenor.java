/*
 * Draws random binary genealogies by repeatedly joining pairs of lineages, rejecting each draw
 * until it fits a set of clade-size constraints and the pairwise relations between them.
 * generateGenealogy drives the loop: topologyConstrained builds one topology, letting a
 * CompatibilityTester choose joins once few lineages remain; sortingNodes groups internal nodes by
 * subtree size; matchNonSingletonRelation searches for nodes that satisfy the relations; and
 * assignMatchingBranch labels the chosen nodes and leaves with constraint numbers and mutation
 * values. The per-constraint arrays built in setConstraint (size, loc, index, tmpSize) are shared
 * by these steps, so setConstraint must run before sampling, and the steps must run in this order
 * for each draw.
 */
package fenlenor.process;

import fenlenor.parameter.ConstraintSet;
import fenlenor.parameter.MonitorSize;
import fenlenor.parameter.Parameter;
import fenlenor.parameter.ParameterEvent;
import fenlenor.parameter.SampleSize;
import fenlenor.parameter.Theta;
import fenlenor.tree.DefaultGenealogy;
import fenlenor.tree.DefaultNode;
import fenlenor.tree.DefaultTree;
import fenlenor.tree.Genealogy;
import fenlenor.tree.Node;
import fenlenor.util.Enumerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * implements a Kingman fenlenor conditioned on a set of constraints. 
 * Each size constraint requires a branch subtending the given number of sequences,
 * and each relation constraint fixes how many sequences two such branches share.
 * Generated trees that do not fit the constraints are rejected and sampled again.
 */

public class ConstrainedFenlenor extends KingmanFenlenor {
    /**
     * Names of the only parameters this model accepts; the constructor registers them after
     * clearing the inherited parameter set.
     */
    private static final String[] parameters = {
            "Theta", "SampleSize", "ConstraintSet", "MonitorSize"
    };
    /**
     * Holds the required subtree sizes while a topology is sampled, then is overwritten by
     * sortingNodes with the number of candidate nodes of each required size.
     */
    protected int[] size;
    /**
     * Required subtree size of each non-singleton constraint, copied into size at the start of
     * every draw.
     */
    protected int[] original;
    /**
     * Lineage count at or below which joins are chosen by the compatibility tester instead of
     * uniformly at random.
     */
    protected int monitorSize=5;
    int[] index, loc, trans;
    Integer[] intNumber;
    /**
     * location[k] is the first index in treeNodes of a node subtending k sequences, and number[k]
     * is how many such nodes there are.
     */
    int[] location=intZero, number=intZero;
    /**
     * Subtracted from a relation's constraint number to give its index in nonSingletonSize.
     */
    int offset=0;
    protected Enumerator nr = new Enumerator();
    protected Constraint.Size[] nonSingletonSize;
    protected Constraint.Size[] allSize;
    protected Constraint.Size[] tmpSize;
    protected Constraint.Relation[] nonSingletonRelation;
    protected Constraint.Relation[] singletonRelation;
    protected Constraint constraint = new Constraint();
    boolean hasSameSize=false;
    protected boolean force;
    protected int Nrun;
    protected double[] prob;
    protected int nrun;
    CompatibilityTester tester;
    int nTop, nDetail;
    
    /**
     * initialize ConstrainedFenlenor with theta=1, sampleSize=20, monitorSize=8 
     * and a default constraint set of three sizes and one relation.
     * MonitorSize is the number of extant lineages below which joins are chosen 
     * by the compatibility test.
     */
    public ConstrainedFenlenor(){
        pset.clear();
        pset.allowParameter(parameters);
        setParameter(new Theta(1.0));
        setParameter(new SampleSize(20));
        setParameter(new MonitorSize(8));
        Collection list = new ArrayList();
        list.add(new Constraint.Size(1, 5, 1));
        list.add(new Constraint.Size(2, 13, 3));
        list.add(new Constraint.Size(3, 18, 1));
        list.add(new Constraint.Relation(1,2,0));
        setParameter(new ConstraintSet(list));
    }
    /**
     * updates the model parameters theta, sample size,  
     * monitor size, constraint
     */
    public void parameterChanged(ParameterEvent e){
        Parameter parameter = (Parameter)e.getSource();
        if (parameter.getName().equals("Theta")) {
            theta = ((Double)parameter.getValue()).doubleValue();
        } else if (parameter.getName().equals("SampleSize")){
            // times and rates are both rebuilt whenever the sample size changes, since every
            // rate depends on it.
            setSampleSize(((Integer)parameter.getValue()).intValue());
        } else if (parameter.getName().equals("ConstraintSet")){
            // Besides storing the constraints, this rebuilds every array sized by the constraint
            // count.
            setConstraint(parameter.getValue());
        }else if (parameter.getName().equals("MonitorSize")){
            monitorSize = ((Integer)parameter.getValue()).intValue();
        }
    }
    
    /**
     * set the constraints, given either as a <code>Collection</code> of constraint 
     * items or as a <code>Constraint</code>.
     */
    public void setConstraint(Object cc){

        if(cc instanceof Collection){
            // A collection replaces the current constraint items in place, whereas a Constraint
            // argument replaces the object itself.
            constraint.clear();
            constraint.add((Collection)cc);
		}
        if(cc instanceof Constraint) {
        	constraint = (Constraint) cc;
        }
        trans = constraint.removeRedundancy();
        
        allSize = constraint.getAllSize();
        this.nonSingletonSize = this.constraint.getNonSingletonSize();
        // With three size constraints of which two are non-singleton, offset is 3-2+1 = 2, so a
        // relation number of 2 maps to index 0 and 3 to index 1.
        offset = allSize.length - this.nonSingletonSize.length + 1;
        hasSameSize = false;
        if(debug) System.out.println(constraint);
        this.original = new int[this.nonSingletonSize.length];
        this.size = new int[this.nonSingletonSize.length];
        for(int i=0; i< this.nonSingletonSize.length; i++){
        	original[i] = this.nonSingletonSize[i].size;
        	// Only adjacent entries are compared. A true value makes matchNonSingletonRelation
        	// skip combinations that assign two constraints to the same node.
        	if(i>0 && original[i]==original[i-1]) hasSameSize = true;
        }
        
        this.nonSingletonRelation = constraint.getNonSingletonRelation();
        singletonRelation = this.constraint.getSingletonRelation();
        this.intNumber = new Integer[this.constraint.size()+1];
        // Cached Integer labels 0..constraint.size() are attached to nodes as user objects; label
        // 0 marks the root.
        for(int i=0;i<this.intNumber.length;i++) intNumber[i] = new Integer(i);
        this.loc = new int[this.nonSingletonSize.length];
        this.index = new int[this.nonSingletonSize.length];
        this.tmpSize = new Constraint.Size[this.allSize.length];
        
    }
    
    /**
     * Interval, in accepted topologies, between progress prints.
     */
    int mm=200;
    

    ArrayList singletonBranchList;
    int[] slist;

    public Genealogy generateGenealogy(){
        nTop = 0;nDetail=0;
        // Loops until a draw passes both the topology and relation checks. Only an int overflow of
        // nTop ends the loop, in which case null is returned.
        while(++nTop>0){
            // Restores the required sizes, because sortingNodes of the previous draw overwrote
            // size with candidate counts.
            System.arraycopy(original, 0, size, 0, original.length);
            if(nTop%100 == 0) System.out.print(nTop + " ");
            if(topologyConstrained()) {
            	nDetail++;
            	if(nDetail%mm==0) System.out.print(nDetail + " ");
            	sortingNodes();
            	if(matchNonSingletonRelation()) {
            	if(nDetail>=mm) System.out.println(" ");
            	assignMatchingBranch();
            	return genealogy;
            	}
            }
        }
        return null;
    }
    /**
     * get number of topologies sampled in the last call of generateGenealogy. 
     */
    public int getNTop(){
    	return nTop;
    }
    public int getNDetail(){
    	return nDetail;
    }
    /**
     * Enumerates index vectors over the candidate nodes of each required size: constraint i picks
     * treeNodes[loc[i] + index[i]]. The result is true as soon as one vector satisfies every
     * non-singleton relation, leaving that vector in index for assignMatchingBranch.
     */
    boolean matchNonSingletonRelation(){
        if(allSize.length==0) return true;
        int k;
        int kcase = 0,l, m, n;
        DefaultNode a, b;
        
        nr.setSize(this.size);
        while(nr.hasNext()){           
        	this.index = (int[])nr.next();
            // Two constraints of equal size landing on the same node is invalid, so the enumerator
            // is advanced past that choice.
            if(hasSameSize && (m=sameIndex(index))>=0) {                
            	nr.increaseIndex(m);continue;
            }
            kcase++;
            k = nonSingletonRelation.length-1;
            while(k>=0){
                m = nonSingletonRelation[k].numberA-offset;
                n = nonSingletonRelation[k].numberB-offset;
                a = treeNodes[loc[m] + index[m]];
                b = treeNodes[loc[n] + index[n]]; 
                // The shared count is a's size when b is an ancestor of a, and 0 otherwise;
                // relations are checked from last to first.
                l = b.isAncestorOf(a)? a.getSize(): 0;
                
                if(l != nonSingletonRelation[k].shareSize){
                	// On the first failing relation, the index of constraint m is advanced so the
                	// remaining vectors with the same prefix are skipped.
                	nr.increaseIndex(m);
                	break;
                }
                k--;
            }
            if (k< 0) return true;
        }      
        return false;
    }

    /**
     * Returns the first constraint that picks the same node as a later constraint of the same size
     * bucket, or -1. Equal-size constraints must sit next to each other, because the inner loop
     * stops at the first differing loc.
     */
    int sameIndex(int[] index){
        int l = index.length;
        for(int i=0; i<l; i++)
            for(int j=i+1; j<l && loc[i]==loc[j]; j++)
            	if(index[i]==index[j]) return i;
        return -1;
    }

    void sortingNodes(){    
    	
        int sampleSize = getSampleSize();
        // Only internal nodes are sorted; leaves keep their positions 0..sampleSize-1, which is
        // why location[1] is 0 and number[1] is sampleSize.
        Arrays.sort(treeNodes, sampleSize, treeNodes.length, DefaultTree.nodeSorter);

        if(location.length< sampleSize+1) {
        	location = new int[sampleSize+1];
        	number = new int[sampleSize+1];
        }
        Arrays.fill(number, 0);
        location[1] = 0;
        number[1] = sampleSize;
        int l=treeNodes.length;
        for(int pre=0, i=sampleSize; i<l; i++){
            int k=treeNodes[i].getSize();
            // A new start is recorded only when the size rises, so the sort must leave equal sizes
            // contiguous and ascending. For example, internal sizes 2,2,3,5 starting at index 20
            // give location[2]=20 with number[2]=2, location[3]=22 and location[5]=23.
            if( k>pre ) location[k]=i;
            number[k] = number[k] + 1;
            pre = k;
        } 
        for(int i=this.nonSingletonSize.length; i>0;){
        	int m = this.nonSingletonSize[--i].size;
        	this.loc[i] = location[m];
        	// From here on size holds candidate counts, which are the ranges
        	// matchNonSingletonRelation enumerates.
        	this.size[i] = number[m];
        }  
    }  
    
    void assignMatchingBranch(){ 
        if(allSize.length==0) return;
        for(int i=treeNodes.length; i>0;){
            i--;
            // Mutation values set during sampling are wiped so that only the constraint mutations
            // assigned below remain.
            treeNodes[i].getBranch().setMutation(0);
            treeNodes[i].setUserObject(null);
        }
        getGenealogy().getRoot().setUserObject(intNumber[0]);
        int j=1;
        for(int i=0; i<this.loc.length; i++){
            DefaultNode dfn=this.treeNodes[loc[i]+index[i]];
            if(dfn.getUserObject()!= null){
            	// Printed when two constraints resolve to the same node; the later constraint's
            	// label overwrites the earlier one.
            	System.out.println((j++) + " " + dfn.getUserObject() + " replace by "+ intNumber[this.nonSingletonSize[i].number]);
            }
            dfn.setUserObject( intNumber[this.nonSingletonSize[i].number]);
            dfn.getBranch().setMutation(this.nonSingletonSize[i].mutation);
        }
        int m, number,k,r;
        Node subroot;
        if(this.slist==null) this.slist = new int[getSampleSize()];
        if(this.singletonBranchList==null)this.singletonBranchList = new ArrayList();
        System.arraycopy(this.allSize, 0, this.tmpSize, 0, allSize.length);
        // Pass 0 uses the root with number 0; pass m uses the node chosen for non-singleton
        // constraint m-1. Each pass collects, into slist, the singleton constraints related to
        // that number.
        for(m=0; m<=this.loc.length; m++){
            number = (m==0)? 0:nonSingletonSize[m-1].number;   
            k=0;
            for(r=0; r<singletonRelation.length; r++){
                if(singletonRelation[r].numberA==number || singletonRelation[r].numberB==number)
                    this.slist[k++]=(singletonRelation[r].numberA==number)?singletonRelation[r].numberB:singletonRelation[r].numberA;
            }         
            if(k==0) continue;
            subroot = (m==0)? this.getGenealogy().getRoot():this.treeNodes[loc[m-1]+index[m-1]]; 
            this.singletonBranchList.clear();
            // Collects leaves under subroot that can be reached without entering an already
            // labelled node, so singletons are not placed inside another constraint's clade or on
            // a used leaf.
            this.findSingletonBranch(subroot,this.singletonBranchList);
            if(this.singletonBranchList.size()<k)System.out.println("Singleton size="+this.singletonBranchList.size()+" "+k+" k="+number+" size="+subroot.getSize());
            Collections.shuffle(this.singletonBranchList);
            for(r=0; r<k; r++){
                Node l = (Node) this.singletonBranchList.get(r);
                l.setUserObject(this.intNumber[slist[r]]);
                // tmpSize is indexed by constraint number minus one. Nulling the entry marks the
                // singleton as placed so the final loop skips it.
                l.getBranch().setMutation(this.tmpSize[slist[r]-1].mutation);     
                this.tmpSize[slist[r]-1] = null;
            }
        }
        // randomly assign the remaining singleton constraints to unassigned external lineages
        
        for(k=this.tmpSize.length; (k--)>0; ){
            if(this.tmpSize[k]==null || this.tmpSize[k].size>1) continue;
            do{
                // Draws a leaf uniformly among the sampleSize leaves and retries until it finds
                // one without a label.
                r = rn.nextInt(this.number[1]);
            } while(this.treeNodes[r].getUserObject()!=null);
            this.treeNodes[r].setUserObject(this.intNumber[this.tmpSize[k].number]);
            this.treeNodes[r].getBranch().setMutation(this.tmpSize[k].mutation);      
            this.tmpSize[k] = null;
        }
    }
    
    /**
     * Depth-first collection of leaves, descending only into children that carry no label.
     */
    void findSingletonBranch(Node a, List b){
        if(a.getChildCount()==0) {
            b.add(a);return;
        } 
        for(int k=a.getChildCount()-1; k>=0; k--){
            Node c=a.getChildAt(k);
            if (c.getUserObject()==null) this.findSingletonBranch(c,b);
        }
    }
    

    int[] sizeList = intZero;
    /**
     * samples a fenlenor topology under the constraints, using the compatibility 
     * tester once the number of lineages reaches the monitor size. Returns false 
     * if the sampled topology is rejected.
     */
    protected boolean topologyConstrained(){
    	int sizeA = 0, sizeB = 0, n = nseq;    	
        // sizeList holds the lineage sizes right after the join that reduces the count to
        // monitorSize.
        if(sizeList.length!=monitorSize+1) sizeList = new  int[monitorSize+1];
        ensureArrayCapacity();
    	int i, nc; 
    	// counts equal to 1 are cleared before sampling a topology
    	for(i=size.length-1; i>=0; i--) size[i] = (size[i]==1)?0:size[i]; 
        for(i = treeNodes.length-1; i>=0;i--) {
            treeNodes[i].fastClear();
        }
    	Nrun++;
    	for(i=0; i<nseq;i++){
            activeLine[i] = i;
            treeNodes[i].setSize(1);
        }
        int numb = nseq, ntrial=0; 
        DefaultNode nextNode=null;
        if(tester==null) tester = new CompatibilityTester();
        tester.everyPairOK = false;
        tester.reset();
        tester.setDebug(debug);
        nc = 0;
        int nextEvent = 1;
        while(n>1){
            boolean hasJoinablePair=true;
            int j;
            if(n <=monitorSize && !tester.everyPairOK){
            	int[] pair = tester.getOneJoinable(rn);
            	i=pair[0]; j=pair[1];
            } else {
        		i = rn.nextInt(n);
        		// Drawing j from n-1 values and shifting it past i gives two distinct lineages
        		// with i < j. For example, with n=4, i=2 and j=1 swap to i=1 and j=2, while i=1
        		// and j=1 become j=2.
        		j = rn.nextInt(n - 1);
        		if (j < i) {
        			int m=i; i =j; j=m;
        		}
        		else j++;
        		sizeA = treeNodes[activeLine[i]].getSize();
                sizeB = treeNodes[activeLine[j]].getSize();
                // nc is used below as a 1-based index into nonSingletonSize, with 0 meaning no
                // constraint is met by this merged size.
                nc = tester.updateConstraint(sizeA + sizeB, size);
            }
            
            // when the monitor size is reached, the remaining lineage sizes must be compatible with the constraints
            if(n == monitorSize+1){
            	for(int k=0; k<n;k++) sizeList[k] = treeNodes[activeLine[k]].getSize();
            	// Replaces lineage i by the merged size and shifts out j, mirroring the activeLine
            	// update further down, so the tester sees exactly the n-1 lineages that would
            	// remain.
            	sizeList[i] = sizeA + sizeB;
            	for(int k = j; k<n-1; k++) sizeList[k] = sizeList[k+1];            
            	hasJoinablePair = tester.isCompatible(n-1, sizeList, size);
                if(!hasJoinablePair) return false;

            }
            
            if(n<=monitorSize){
            	hasJoinablePair = tester.isJoinable(i, j);
            	if(hasJoinablePair){
            		int newSize = tester.join(i,j);
                    nc = tester.updateConstraint(newSize, size);
            	} else System.out.println("something wrong");
            }
            if(hasJoinablePair){
                nextNode = treeNodes[numb];
                nextNode.setEventNumber(nextEvent++);
                if(nc>0)
                    nextNode.getBranch().setMutation(nonSingletonSize[nc-1].number);
                if(debug)nextNode.setName(""+numb);
                
                DefaultNode childA = treeNodes[activeLine[i]];
                DefaultNode childB = treeNodes[activeLine[j]];
                nextNode.addChild(childA);
                nextNode.addChild(childB);
                nextNode.setSize(childA.getSize()+childB.getSize());

                activeLine[i] = numb;
                // Removing j by shifting keeps activeLine compact and in the same order as
                // sizeList.
                for(int k = j; k<n-1; k++) activeLine[k] = activeLine[k+1];
                n--;
                numb++;
            }
        }
        eventCount = nextEvent-1;
        ((DefaultGenealogy)genealogy).setRoot(nextNode, treeNodes);
        setGenealogy(genealogy); 
        prob = tester.getProb();
        for(i=size.length; (i--)>0;){
            // With monitorSize below 2, acceptance requires every size entry to be zero after the
            // updateConstraint calls that received the array.
            if(monitorSize<2 && size[i]>0) return false;
        }
        return true;
    }
    
    /**
     * Probabilities taken from the tester after the last sampled topology.
     */
    public double[] getProb(){
    	return prob;
    }
}
