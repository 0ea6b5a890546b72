/*
 * Builds a demo panel with four editable RecallingComboBoxes: one unsorted with its own list
 * capped at 10, one sorted capped at 5, and two whose SharedListComboBoxModels read the same
 * SharedList. The panel listens to every combo's action events and copies the chosen item into a
 * bordered result label. main builds the frame on the Swing event thread.
 */
package org.renvivel.dfs.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.renvivel.dfs.util.SharedList;

/**
 * A demo to show RecallingComboBox. This provides text labels to show the selected item.
 * Note: this doesn't have an empty string item as the demo is mainly concerned with
 * the list contents, not the synchronisation between text fields and combos.
 * 
 * @see org.renvivel.dfs.util.SharedList
 */

public class RecallingComboBoxDemo extends JPanel implements ActionListener {
    private JLabel result;
   
    public RecallingComboBoxDemo() {
        super();
        setLayout( new BoxLayout( this, BoxLayout.PAGE_AXIS ) );
              
        JComboBox comboBox1 = new RecallingComboBox( false, 10 );
        JComboBox comboBox2 = new RecallingComboBox( true, 5 );
        comboBox1.addActionListener(this);
        comboBox2.addActionListener(this);
        
        // One list backs both combos below, so a value entered in one appears in the other through
        // listChanged.
        SharedList sharedList = new SharedList();
        sharedList.setMaxCapacity( 10 );
        sharedList.setSortList( true );
        
        // Each combo needs its own model instance, because RecallingComboBox detaches its model
        // from the list when the model is replaced or the combo is removed.
        JComboBox comboBox3 = new RecallingComboBox( new SharedListComboBoxModel( sharedList ) );
        JComboBox comboBox4 = new RecallingComboBox( new SharedListComboBoxModel( sharedList ) );
        comboBox3.addActionListener(this);
        comboBox4.addActionListener(this);

        JLabel resultLabel = new JLabel( "Current Selection", JLabel.LEADING );
        // A single space rather than empty text keeps the label one text line tall before anything
        // is chosen.
        result = new JLabel( " " );
        result.setForeground( Color.black );
        result.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.black),
                BorderFactory.createEmptyBorder( 5,5,5,5)));         
                                
        JPanel panel = new JPanel();
        panel.setLayout( new BoxLayout( panel, BoxLayout.PAGE_AXIS ) );
        panel.add( new JLabel( "Enter something new or select one from the list:" ) );
        // Blank labels act as vertical spacers between the combo rows.
        panel.add( new JLabel( "         " ) );
        panel.add( new JLabel( "Standard RecallingComboBox (max capacity 10):" ) );
        // BoxLayout lines components up by alignmentX, so every child of the column is set to 0 to
        // keep them left-aligned together.
        comboBox1.setAlignmentX( 0F );
        panel.add( comboBox1 );
        panel.add( new JLabel( "         " ) );
        panel.add( new JLabel( "Sorted RecallingComboBox (max capacity 5):" ) );
        comboBox2.setAlignmentX( 0F );
        panel.add( comboBox2 );
        panel.add( new JLabel( "         " ) );
        panel.add( new JLabel( "Shared, sorted RecallingComboBox (1 of 2):" ) );
        comboBox3.setAlignmentX( 0F );
        panel.add( comboBox3 );
        panel.add( new JLabel( "         " ) );
        panel.add( new JLabel( "Shared, sorted RecallingComboBox (2 of 2):" ) );
        comboBox4.setAlignmentX( 0F );
        panel.add( comboBox4 );
        
        // Zero rows with one column stacks any number of components vertically.
        JPanel resultPanel = new JPanel( new GridLayout( 0, 1 ) );
        resultPanel.add( resultLabel );
        resultPanel.add( result );

        panel.setAlignmentX( 0F );
        resultPanel.setAlignmentX( 0F );
       
        add(panel);
        add( Box.createRigidArea( new Dimension( 0, 10 ) ) );
        add(resultPanel);      
        
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        newEntry(" ");
    }
   
    /**
     * Callback for changes in a combo box. For this class, captures the currently selected items
     * and updates the display appropriate.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        JComboBox cb = (JComboBox)e.getSource();
        // An index of -1 means the selected value is not an item of the list (or nothing is
        // selected), and that case leaves the label unchanged.
        if ( cb.getSelectedIndex() > -1 ) {
            String newSelection = cb.getSelectedItem().toString();
            newEntry(newSelection);
        }
    }

    public void newEntry(String entry) {
        result.setText(entry);
    }

    /**
     * Creates the GUI.
     */
    private static void createAndShowGUI() {
        // This must run before the JFrame is constructed, or the frame is not decorated by the
        // look and feel.
        JFrame.setDefaultLookAndFeelDecorated(true);

        JFrame frame = new JFrame("RecallingComboBoxDemo");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
       
        JComponent newContentPane = new RecallingComboBoxDemo();
        frame.setContentPane(newContentPane);

        frame.pack();
        frame.setVisible(true);
    }
   
    public static void main(String[] args) {
        // invokeLater moves building and showing the GUI onto the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                createAndShowGUI();
            }
        });
    }

}
