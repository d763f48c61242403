package com.dalnotix.android.cso;

import com.dalnotix.android.objectgraph.AbortTransactionException;

import app.cso.store.CsoStore;
import app.cso.store.CsoType;
import app.graph.GraphDatabase;
import app.graph.GraphDatabase.Editor;
import app.graph.GraphNode;
import app.graph.GraphTask;
import app.graph.QueryResult;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A manager for the global CSO store for a product.  New CSO stores
 * are created as they are accessed and retrieved from the internal
 * store.
 * 
 * <p>A version number is kept on the store and checked when the
 * manager is opened.</p>
 */
public class CsoStoreManager
{
    /**
     * Written when the store has no version yet. open() rejects stores whose version is below this
     * value (0x10000 = 65536); higher versions pass.
     */
    private static final int CSO_STORE_MANAGER_VERSION = 0x10000;
    public GraphDatabase store;
    public Map<CsoType, CsoStore> csoMap;
    public GraphNode csoStore;
    
    /**
     * Exception thrown when CSO manager encounters an error.
     */
    public static class CsoStoreManagerException extends Exception
    {
        public CsoStoreManagerException(String msg)
        {
            super(msg);
        }
    }
    
    /**
     * Returns a list of the CSOs that were opened with this
     * CSO store manager.
     * 
     * @return list of CSOs that were opened when this store
     *     manager was opened
     */
    public Collection<CsoStore> getCsos()
    {
        // A live view of the map's values. Valid only after open(), since csoMap is null before.
        return this.csoMap.values();
    }
    
    /**
     * Accesses a CSO store by type.
     * 
     * @param type CSO type
     * @return CSO store for provided type
     */
    public CsoStore getCso(CsoType type)
    {
        return this.csoMap.get(type);
    }
    
    /**
     * Opens the CSO store manager.  Any CSOs that this class is aware
     * of will be initialized.
     * 
     * @param store open database in which to perform the CSO operation
     */
    public void open(GraphDatabase store)
        throws CsoStoreManagerException
    {
        // This must be the first use of this class
        if (this.store != null)
            throw new AssertionError("CsoStoreManager already opened");
        
        // Store the database for later
        this.store = store;
        
        // Initialize the map
        this.csoMap = new HashMap<CsoType, CsoStore>();

        // The lookup or creation of the root node, the version, and one backing object per CSO
        // type all happen in this one transaction.
        this.store.runTransaction(new GraphTask() {

            @Override
            public void perform(GraphDatabase db, Editor editor)
                    throws AbortTransactionException {

                // Restore existing store
                csoStore = db.getRoot().getAs(db.findSymbol("csos"), GraphNode.class);

                // On create be sure to register the new CSO store on the root
                if (csoStore == null) {
                    csoStore = editor.createObject();
                    db.getRoot().putByKey(editor, editor.createSymbol("csos"), csoStore);
                }

                // Make sure the store carries a version
                Object version = csoStore.getAs(editor.createSymbol("csoStoreManagerVersion"), Number.class);
                // An existing version is never overwritten, so an older store keeps its lower
                // value and fails the check after the transaction.
                if (!(version instanceof Number))
                    csoStore.putByKey(editor, editor.createSymbol("csoStoreManagerVersion"), CSO_STORE_MANAGER_VERSION);

                // Initialize the store map
                for(CsoType type : CsoType.all()) {
                    String typeName = type.getName();
                    // Backing objects are keyed by type name; an existing one is reused so stored
                    // CSO data is kept.
                    GraphNode backing = csoStore.getAsByName(typeName, GraphNode.class);
                    if (backing != null) {
                        csoMap.put(type, new CsoStore(type, CsoStoreManager.this.store, backing));
                        continue;
                    }

                    // Create a brand new store; store it in the CSO store
                    backing = editor.createObject();
                    csoStore.putByName(editor, typeName, backing);

                    // Put the store in the map
                    csoMap.put(type, new CsoStore(type, CsoStoreManager.this.store, backing));
                }
            }
        });
        // Checked after runTransaction returns, so a store created just now passes with the
        // current version.
        Object raw = csoStore.getAs(store.findSymbol("csoStoreManagerVersion"), Number.class);
        if (!(raw instanceof Number))
            throw new CsoStoreManagerException("CSO store missing version; database corrupt");
        if (((Number)raw).intValue() < CSO_STORE_MANAGER_VERSION)
            throw new CsoStoreManagerException("Unsupported CSO store version");

        // Verify the CSO backing objects are present.  Unknown stores are ignored,
        // but a missing store for a supported CSO type is an error
        Set<String> required = new HashSet<String>();
        for(CsoType type : CsoType.all())
            required.add(type.getName());
        // Every key found is removed from the required set; keys for unknown types are ignored.
        QueryResult backingStores = csoStore.keyList();
        for(int i=0,count=backingStores.size();i<count;i++)
            required.remove(backingStores.readString(i));
        if (required.isEmpty() == false)
            throw new CsoStoreManagerException("CSO store missing backing object for supported types: " + required + "; database corrupt");
    }
    
    /**
     * Runs a post-transaction operation.  {@link Runnable#run} will be executed
     * after the submitted empty transaction has finished or failed.
     */
    public void runAfterTransaction(final Runnable postTransaction)
    {
        // Post an empty task but add an error handler to handle transaction errors.
        this.store.submitTransaction(new GraphTask() {
            
            @Override 
            public void perform(GraphDatabase db, Editor editor)
                    throws AbortTransactionException {

            }
            
            @Override 
            public void onFinish() {
                // Invoke the posted runnable
                postTransaction.run();
            }
            
            // Runs on the error path too, so postTransaction runs whether the empty transaction
            // finishes or fails.
            @Override 
            public void onError(Exception ex) {
                postTransaction.run();
            }
        });
    }
}
