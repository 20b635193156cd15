# Stand-in data for the vendor servers (not real data); '#' lines are dropped when served.
IN IN PU0,0; PD6000,0; PD6000,3200; PD0,3200; PD0,0; PU0,0; @;
