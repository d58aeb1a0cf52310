-- Example data for the start (Example.java) and the tests.
-- Product groups: line 1 > area 2 > family 3 > series 4; line 5 > area 6.
insert into t_mds_productgroup values (1, 'L1', '无线产品线', 'Product Line', null), (2, 'A1', '接入域', 'Product Area', 1),
    (3, 'F1', '基站族', 'Product Family', 2), (4, 'S1', '宏站系列', 'Product Series', 3),
    (5, 'L2', '终端产品线', 'Product Line', null), (6, 'A2', '家庭域', 'Product Area', 5);
insert into t_mds_offering values (11, 'M-100', '宏站M100', 4), (12, 'M-200', '家庭网关M200', 6);
insert into t_bd_material values (21, 'MAT-001', '主控板', 11), (22, 'MAT-002', '射频板', 11), (23, 'MAT-003', '网关整机', 12);
insert into t_mds_dmtp values (31, 'D01', '销售预测'), (32, 'D02', '订单需求');
insert into t_mds_vrds values (41, 'V01', '0', 31), (42, 'V02', '0', 32), (43, 'V03', '1', 31);
insert into t_mds_fcdatats_kz values (20240105001, 41), (20240210001, 42), (20240301001, 43);
-- an extension field of plan data type 0: column fcolor, shown as color
alter table t_mds_fcdatatsentry_kz add column fcolor varchar(20);
insert into t_mds_plandatafields (ftype, falias, ffieldname) values ('0', 'fcolor', 'color');
insert into t_mds_fcdatatsentry_kz (fid, fmaterialid, fqty1, fqty2, fqty3, fcolor) values (20240105001, 21, 10, 20, 5, '红'),
    (20240105001, 22, 1, 2, null, '蓝'), (20240105001, 23, 7, 3, null, '白'), (20240210001, 22, 4.5, 6, null, '蓝'), (20240301001, 21, 99, null, null, '红');
insert into t_mds_dateentry_kz (fid, ffieldkey, ftargetdate) values (20240105001, 'qty1', '2024-01-15'),
    (20240105001, 'qty2', '2024-02-05'), (20240105001, 'qty3', '2024-02-12'), (20240210001, 'qty1', '2024-02-12'),
    (20240210001, 'qty2', '2024-03-04'), (20240301001, 'qty1', '2024-03-11');

-- Stock-up: the source entity planorder, fetched by data fetch set 101 of schemes 111 and 112.
create table t_planorder (fid bigint primary key, fbillno varchar(50), fproject bigint, fcustomer bigint, fmrtype bigint,
    fchecktype bigint, fschdstatus bigint, fprojectstatus bigint, fscheduleintime timestamp, fshortage decimal);
insert into t_planorder values (1001, 'PO-1001', 9001, 61, 71, 81, 91, 95, dateadd(day, 10, current_date), 0),
    (1002, 'PO-1002', 9002, 62, 71, 82, 91, 96, dateadd(day, 40, current_date), 5),
    (1003, 'PO-1003', 9001, 61, 71, 82, 91, 96, dateadd(day, 200, current_date), 2);
insert into t_bd_customer values (61, 'C01', '客户甲'), (62, 'C02', '客户乙');
insert into t_bd_mrtype values (71, 'MR01', '整机');
insert into t_bd_checktype values (81, 'CK01', '通过'), (82, 'CK02', '不通过');
insert into t_bd_schdstatus values (91, 'SD01', '已排程');
insert into t_bd_projectstatus values (95, 'PS01', '已评审'), (96, 'PS02', '未评审');
insert into t_mds_stockupstatus values (51, 'S01', '齐套'), (52, 'S02', '缺料'), (53, 'S03', '待评审'), (54, 'S04', '已评审');
insert into t_mds_datafetchset values (101, 'DF01', '计划订单', 'planorder', 'id as planid, project as projectid, billno, '
    || 'customer, mrtype, checktype, schdstatus, projectstatus, scheduleintime, shortage');
insert into t_mds_stockupscheme values (111, 'SC01', '旧方案', 'C', '1', '2024-01-01 00:00:00', 101),
    (112, 'SC02', '当前方案', 'C', '1', '2024-06-01 00:00:00', 101), (113, 'SC03', '草稿方案', 'A', '1', '2025-01-01 00:00:00', 101);
insert into t_mds_stockupstatusrule values (1, 1, 'polarisstatus', 'projectstatus = 95', 54),
    (2, 2, 'polarisstatus', 'shortage >= 0', 53), (3, 3, 'cabinconfig', 'checktype = 81', 51),
    (4, 4, 'backupbom', 'shortage = 0', 51), (5, 5, 'backupbom', 'shortage > 0', 52), (6, 6, 'backuphis', 'shortage > 3', 52);
-- a status set by hand wins over the rules
insert into t_mds_stockuprecord (fplanid, fprojectid, fbackuphis) values (1002, 9002, 51);
