/*
 * Reuses one ProcedureExecutor across several calls in the "oracle" context; prepareCall is
 * expected to return each out parameter's value keyed by its name.
 */
package com.ralvazo.frame;

import static com.ralvazo.frame.FrameTestSupport.inTx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.ralvazo.frame.common.db.ProcedureExecutor;
import com.ralvazo.frame.common.exception.FrameException;

import java.util.Map;

import org.junit.Test;

public class ProcedureExecutorTest {
    
    @Test
    public void callsThroughSessionProxy() throws Exception{
        inTx(FrameTestSupport.oracle(), session->{
            ProcedureExecutor proc=session.getProcedureExecutor();
            proc.setSql("{:upper = call upper(:word)}");
            proc.setInString("word", "frame");
            proc.setOutString("upper");
            assertEquals(Map.of("upper", "FRAME"), proc.prepareCall());
            
            // :id is a prefix of :idx and is bound first, yet "BA" shows each value went to its
            // own full name.
            proc.setSql("{:r = call concat(:idx, :id)}");
            proc.setInString("id", "A");
            proc.setInString("idx", "B");
            proc.setOutString("r");
            assertEquals(Map.of("r", "BA"), proc.prepareCall());
            
            // A call without placeholders yields an empty map.
            proc.setSql("{call rand()}");
            assertEquals(Map.of(), proc.prepareCall());
            
            // An unbound :word fails at prepareCall, and a name already bound as input is refused
            // as an output.
            proc.setSql("{call upper(:word)}");
            assertThrows(FrameException.class, proc::prepareCall);
            proc.setInString("word", "x");
            assertThrows(FrameException.class, ()->proc.setOutString("word"));
        });
    }
}
