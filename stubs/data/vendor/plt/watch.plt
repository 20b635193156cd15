# Stand-in data for the vendor servers (not real data); '#' lines are dropped when served.
IN IN PU0,0; PD1600,0; PD1600,1600; PD0,1600; PD0,0; PU0,0; @;
