package org.renvivel.dfs.services.gui;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.renvivel.dfs.services.ServiceException;

/**
 * Java singleton service that passes requests to display image files
 * along a chain of registered handlers until one of them accepts the request.
 */
public class FileImageDisplayService {
    
    private List handlerChain = new ArrayList();

    private static FileImageDisplayService instance;
    
    /**
     *  Constructor is private -- must use getInstance() to obtain reference
     */
    private FileImageDisplayService(){
    }
    
    /**
     * Retrieve reference to singleton service
     */
    public static synchronized FileImageDisplayService getInstance(){
        if(instance == null){
            instance = new FileImageDisplayService();
        }
        
        return instance;
    }

    public void displayFile(String[] fileList, boolean newWindow)throws ServiceException{
        boolean processed = false;
        Iterator handlers = handlerChain.iterator();
        
        // Handlers are asked in order of registration and the first one returning true ends the
        // search.
        while(!processed && handlers.hasNext()){
            FileImageDisplayHandler handler = (FileImageDisplayHandler)handlers.next();
            processed = handler.displayFileImages(fileList, newWindow);
        }
        
        // An empty chain or refusal by every handler throws.
        if(!processed) throw new ServiceException("No handler found for requested images.");
    }

    /**
     * Display a list of image files; a failure to find a handler is only printed.
     */
    public void displayFile(Component comp, String[] fileList, boolean newWindow){
        try{
            displayFile(fileList, newWindow);
        }catch(ServiceException e){
            System.out.println(e.getMessage());
        }
    }
    
    public void addFileImageDisplayHandler(FileImageDisplayHandler handler){
        // Removing first keeps one entry per handler and moves a re-added handler to the end of
        // the chain.
        removeFileImageDisplayHandler(handler);
        handlerChain.add(handler);
    }
    
    public void removeFileImageDisplayHandler(FileImageDisplayHandler handler){
        handlerChain.remove(handler);
    }
    
}
